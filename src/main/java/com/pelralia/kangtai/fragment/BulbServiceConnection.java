/*
 * Links a BulbControlFragment to a bound service: on connect it wraps the binder in a Messenger,
 * stores it in the fragment and sends message 1 with the fragment's replyMessenger as replyTo,
 * ignoring a failed send; on disconnect it clears the stored Messenger.
 */
package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class BulbServiceConnection implements ServiceConnection {
	
	final BulbControlFragment fragment;
	
	BulbServiceConnection(BulbControlFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		fragment.serviceMessenger = new Messenger(service);
		try{
			Message msg = Message.obtain(null, 1);
			msg.replyTo = fragment.replyMessenger;
			fragment.serviceMessenger.send(msg);
		}catch(RemoteException e){}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		fragment.serviceMessenger = null;
	}

}
