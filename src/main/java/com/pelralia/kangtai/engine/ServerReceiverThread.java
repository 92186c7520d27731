/*
 * Reads frames from one socket in a loop until shut down. It parses each one with
 * ReceivedDataParser.parseStream using the current session key, then turns the command byte into
 * Android Handler messages. stateHandler receives empty messages. deviceHandler receives heartbeat
 * timers and messages that carry the Device as obj. The socket is shared with CloseSocketTask,
 * which shutdown starts on a new thread. Closing the socket makes the blocked read fail,
 * parseStream returns null, and the loop then sees stopped.
 */
package com.pelralia.kangtai.engine;

import android.os.Handler;
import android.util.Log;

import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.Session;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;

public class ServerReceiverThread extends Thread{
	
	/**
	 * Package-private so CloseSocketTask can close it and set it to null.
	 */
	Socket socket;
	private boolean stopped;
	private Handler stateHandler;
	private Handler deviceHandler;
	
	public ServerReceiverThread(Socket socket, Handler stateHandler, Handler deviceHandler){
		this.socket = socket;
		this.stateHandler = stateHandler;
		this.deviceHandler = deviceHandler;
	}
	
	/**
	 * Sets the flag first so the loop exits once the close unblocks its read. The close itself
	 * runs on a separate thread, not on the caller's.
	 */
	public void shutdown(){
		stopped = true;
		if(socket != null){
		    new Thread(new CloseSocketTask(this)).start();
		}	
	}

	@Override
	public void run() {
		if(socket == null){
			return;
		}
		InputStream in = null;	
		try{
			in = socket.getInputStream();
		}
		catch(IOException e){
			Log.e("ServerReceiverThread", e.getMessage(), e);
		}
		if(in == null){
			return;
		}	
		while(!stopped){			
			Session session = Session.getInstance();
			// The session key is read on every pass, so a key stored by a 0x82 reply applies from
			// the next frame on.
			Map result = ReceivedDataParser.parseStream(in, session.sessionKey);
			if(result != null){
				Device device = (Device)result.get("device");
				Byte cmdType = (Byte)result.get("cmdType");
				// cmdType is unboxed here; parseStream puts it into every map it returns.
				switch(cmdType){
				case 0x04:
                    stateHandler.sendEmptyMessage(12291);
					break;
				case 0x12:
                    stateHandler.sendEmptyMessage(12296);
					break;
				case 0x02:
					// Removing before sending collapses a burst of replies into a single pending
					// 12290.
					stateHandler.removeMessages(12290);
					stateHandler.sendEmptyMessage(12290);
					break;
				case 0x06:
					stateHandler.removeMessages(12290);
					stateHandler.sendEmptyMessage(12290);
					break;
				case 0x61:
					// The interval is in seconds: 30 schedules 4099 after 30000 ms and 8200 after
					// 45000 ms, each replacing any pending one. Every heartbeat reply therefore
					// pushes both messages back.
					if(session.keepAliveInterval > 0){
						int delay = session.keepAliveInterval*1000;
						deviceHandler.removeMessages(4099);
						Log.d("ServerReceiverThread", "heart_beat:---------------------------------------");
						deviceHandler.sendEmptyMessageDelayed(4099, delay);
						deviceHandler.removeMessages(8200);
						deviceHandler.sendEmptyMessageDelayed(8200, (int)(delay*1.5f));
					}
					break;
				case 0x01:
					if(device != null){
						device.setPending(false);
					}
					stateHandler.removeMessages(12290);
					stateHandler.sendEmptyMessage(12290);
					break;
				case (byte)0x84:
					if(device != null){
					   if(device.isRelayOnline()){
						   // Here 4101 is sent only if the device is not already online, whereas
						   // 0x85 sends it whenever the relay is online.
						   this.deviceHandler.sendMessage(this.deviceHandler.obtainMessage(4105, device));
						   if(!device.isOnline()){
		    		           this.deviceHandler.sendMessage(this.deviceHandler.obtainMessage(4101, device));
						}
					   }
				  }
					stateHandler.removeMessages(12290);
					stateHandler.sendEmptyMessage(12290);
					break;	
				case (byte)0x85:
					if(device != null){
						 if(device.isRelayOnline()){
							 this.deviceHandler.sendMessage(this.deviceHandler.obtainMessage(4105, device));
						     this.deviceHandler.sendMessage(this.deviceHandler.obtainMessage(4101, device));
						 }
					  }
					stateHandler.removeMessages(12290);
					stateHandler.sendEmptyMessage(12290);
                    break;
				case 0x0A:
                    stateHandler.sendEmptyMessage(12292);
					break;
				case 0x0B:
					stateHandler.sendEmptyMessage(12295);
                	break;
				case 0x0F:
					stateHandler.sendEmptyMessage(12291);
					break;
				case (byte)0x86:
					if(device != null){
					   if(device.getHardwareVersion() != null && device.getFirmwareVersion() != null){
						// Versions are compared as floats, so "1.2" against "1.3" sends 12289.
						// Text that is not a number makes parseFloat throw, which ends run.
						if(Float.parseFloat(device.getHardwareVersion()) < Float.parseFloat(device.getFirmwareVersion())){
					       stateHandler.sendEmptyMessage(12289);
					   }                  
				    }
				}
					break;
				default:
					break;
				}
			}
		}
	}
	
}
