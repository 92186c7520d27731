/*
 * Gives the switch fragment a Messenger for NetworkService when the bind completes and clears it
 * on disconnect, which decides whether sendCommand sends or skips.
 */
package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class SwitchServiceConnection implements ServiceConnection {
	
	final SwitchControlFragment fragment;
	
	SwitchServiceConnection(SwitchControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		fragment.service = new Messenger(binder);
	    try {
	        // Message code 1 carries the fragment's reply address, so the service can answer
	        // through SwitchControlHandler; a send failure is ignored.
	        Message msg = Message.obtain(null, 1);
	        msg.replyTo = fragment.replyMessenger;
	        fragment.service.send(msg);
	    } catch (RemoteException e) {
	    }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		fragment.service = null;
	}
}
