/*
 * Bound Android service that takes client requests through a Messenger, whose
 * ServiceMessageHandler dispatches them to two background HandlerThreads. One thread's handler
 * runs DeviceCommandHandler and the other's runs PollingMessageHandler. Clients register reply
 * Messengers, and broadcastToClients pushes results back to all of them. onCreate takes the
 * multicast lock and starts both threads. onDestroy releases the lock, stops the receivers and the
 * TCP connection, then quits both threads.
 */
package com.pelralia.kangtai.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.engine.LocalReceiver;
import com.pelralia.kangtai.engine.NetworkManager;
import com.pelralia.kangtai.engine.ServerReceiverThread;
import com.pelralia.kangtai.engine.TcpSender;
import com.pelralia.kangtai.engine.UdpSender;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class NetworkService extends Service {
    
    /**
     * Built on the looper of the thread that constructs the service; every client message arrives
     * here before being routed.
     */
    final Handler incomingHandler = new ServiceMessageHandler(this);
    private final Messenger messenger = new Messenger(incomingHandler);
    /**
     * Reply Messengers of registered clients, added and removed by ServiceMessageHandler; a client
     * registered twice appears twice.
     */
    ArrayList replyMessengers = new ArrayList();
    TcpSender serverManager;
    UdpSender udpSender;
    LocalReceiver localReceiver;
    DeviceManager deviceManager;
    private ServerReceiverThread serverReceiver;
    private final HandlerThread localHandlerThread = new HandlerThread("Demo Smart Plug_local");
    private final HandlerThread serverHandlerThread = new HandlerThread("Demo Smart Plug_server");
    Handler localHandler;
    Handler serverHandler;
    
    /**
     * Shuts down a receiver that is still running, then starts a new one on the current TCP
     * socket; a receiver that has already stopped is simply replaced.
     */
    void restartServerReceiver(){
        if(serverReceiver != null && serverReceiver.isAlive()){
            serverReceiver.shutdown();
            serverReceiver = null;
        }
        serverReceiver = new ServerReceiverThread(serverManager.getSocket(), incomingHandler, serverHandler);
        serverReceiver.start();
    }
    
    void broadcastToClients(int what, Object obj){
        // Walks backwards so that removing an unreachable client by index does not shift entries
        // still to be visited.
        for(int i=replyMessengers.size()-1; i>=0; i--){
            Messenger messenger = (Messenger)replyMessengers.get(i);
            try{
                messenger.send(Message.obtain(null, what, obj));
            }catch(RemoteException ex){
                // drop clients that can no longer be reached
                replyMessengers.remove(i);
            }
        }
    }
    
    private void startHandlerThreads(){
        // Each thread is started before getLooper is called, because getLooper on a HandlerThread
        // that has not started returns null.
        localHandlerThread.start();
        localHandler = new Handler(localHandlerThread.getLooper(), new DeviceCommandHandler(this));
        serverHandlerThread.start();
        serverHandler = new Handler(serverHandlerThread.getLooper(), new PollingMessageHandler(this));
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        deviceManager = DeviceManager.getInstance();
        NetworkManager.getInstance().acquireMulticastLock();
        serverManager = TcpSender.getInstance();
        udpSender = UdpSender.getInstance();
        startHandlerThreads();
    }
    
    @Override
    public void onDestroy(){
        NetworkManager.getInstance().releaseMulticastLock();
        if(serverReceiver != null){
            serverReceiver.shutdown();
            serverReceiver = null;
        }
        if(localReceiver != null){
            localReceiver.stopReceiving();
            localReceiver = null;
        }
        if(serverManager != null){
            serverManager.disconnect();
        }
        localHandlerThread.quit();
        serverHandlerThread.quit();
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flag, int startId){
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not used.
        return START_STICKY;
    }
    
}
