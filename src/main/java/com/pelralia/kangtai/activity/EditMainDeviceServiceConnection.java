/*
 * Connects EditMainDeviceActivity to the service. It saves a Messenger for the binder and
 * registers the activity's client messenger with a what=1 message. On the first connection only,
 * it also sends two requests, what 4103 and 4101, each carrying the device MAC address.
 */
package com.pelralia.kangtai.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class EditMainDeviceServiceConnection implements ServiceConnection {
	
	final EditMainDeviceActivity activity;

	EditMainDeviceServiceConnection(EditMainDeviceActivity activity) {
		this.activity = activity;
	}		
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.serviceMessenger = new Messenger(service);
    	try {
    		Message msg = Message.obtain(null, 
    				1);
    		msg.replyTo = activity.clientMessenger;
			activity.serviceMessenger.send(msg);
			
			// bound is never reset here, so a reconnect re-registers the reply messenger but skips
			// the two device requests.
			if(!activity.bound){
				activity.bound = true;				
				//首次连接时向服务请求设备信息
				activity.serviceMessenger.send(Message.obtain(null, 
						4103, activity.device.getMacAddress()));
				activity.serviceMessenger.send(Message.obtain(null, 
						4101, activity.device.getMacAddress()));
			}
			
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceMessenger = null;
	}

}
