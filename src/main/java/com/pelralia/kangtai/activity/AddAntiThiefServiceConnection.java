/*
 * Connects AddAntiThiefActivity to a messenger-based service. On connect it wraps the binder in a
 * Messenger saved on the activity, then sends a what=1 message whose replyTo is the activity's
 * reply messenger so the service can answer.
 */
package com.pelralia.kangtai.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class AddAntiThiefServiceConnection implements ServiceConnection {
	
	final AddAntiThiefActivity activity;
	
	AddAntiThiefServiceConnection(AddAntiThiefActivity activity){
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.serviceMessenger = new Messenger(service);
        try {
			//向服务注册回复用的Messenger
			Message msg = Message.obtain(null, 
					1);
			msg.replyTo = activity.replyMessenger;
			activity.serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Null marks the service as unavailable until the next onServiceConnected.
		activity.serviceMessenger = null;
	}

}
