/*
 * Listens for UDP datagrams on port 28530 on its own thread and hands each received buffer to a
 * PacketHandler. Handlers run on a single-thread executor, so packets are parsed in arrival order
 * without blocking the receive loop. PacketHandler reads the two Handler fields to post its
 * messages. stopReceiving is called from another thread: it sets the volatile flag and closes the
 * socket, which ends the blocking receive and then the loop.
 */
package com.pelralia.kangtai.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.c.ExecutorUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP接收包线程
 */

public class LocalReceiver extends Thread {
	
	Handler statusHandler;//处理接收包
    Handler deviceHandler;//处理在线离线
	private volatile boolean stopped;
	private DatagramSocket socket;
    /**
     * One worker thread, so two packet handlers never run at the same time.
     */
    private ExecutorService executor;
	
	public LocalReceiver(Handler statusHandler, Handler deviceHandler){
		this.statusHandler = statusHandler;
        this.deviceHandler = deviceHandler;
        executor = Executors.newSingleThreadExecutor();
	}
	
	public void stopReceiving(){
		// The flag is set before the socket is closed, so the exception thrown out of the blocked
		// receive is followed by the stopped check rather than a new submission.
		stopped = true;
        ExecutorUtils.shutdown(executor);
        if(socket != null){
            socket.close();
            socket = null;
        }
	}
	
	@SuppressLint("NewApi")
	public void run(){
		try {
			// Binding can fail, for example when the port is already in use; socket then stays
			// null and the thread ends without notifying deviceHandler.
			socket = new DatagramSocket(28530);
		} catch (SocketException e) {
			Log.e("LocalReceiverThread", e.getMessage(), e);
		}
        if(socket != null){
            // Posted only after a successful bind, 200 ms later, with the Boolean true as obj.
            deviceHandler.sendMessageDelayed(deviceHandler.obtainMessage(8195, true), 200);
            while(!stopped){
                // A fresh buffer each time because the last one still belongs to a queued
                // PacketHandler, and reusing it would let the next receive overwrite bytes that
                // worker has not read yet.
                byte[] buf = new byte[256];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    Log.e("LocalReceiverThread", e.getMessage(), e);
                }
                if(!stopped){
                    Runnable worker = new PacketHandler(this, buf, packet);
                    try{
                        executor.submit(worker);
                    }catch(Exception e){
                        //直接退出了，前面已经调用过executor.shutdown()了，不应该执行这步
                    }
                }
    		}
            if(socket != null){
                socket.close();
            }
        }
	}
}
