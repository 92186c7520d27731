package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stores the service Messenger on connect and registers with message 1. sendCommand stays a no-op
 * until this has run.
 */
class BulbServiceConnection implements ServiceConnection {
	final BulbControlFragment fragment;

	BulbServiceConnection(BulbControlFragment f) {
		fragment = f;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		fragment.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = fragment.replyMessenger;
			fragment.serviceMessenger.send(msg);
		} catch (RemoteException e) {

		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the Messenger makes sendCommand and unbind skip sending.
		fragment.serviceMessenger = null;
	}
}
