package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class AltServiceConnection implements ServiceConnection {
	
	final AbsenceFragment altFragment;
	
	AltServiceConnection(AbsenceFragment altFragment) {
		this.altFragment = altFragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		altFragment.serviceMessenger = new Messenger(service);
		try {
			// Message 1 registers the reply messenger with the service.
			Message msg = Message.obtain(null, 1);
			msg.replyTo = altFragment.replyMessenger;
			altFragment.serviceMessenger.send(msg);
		} catch (RemoteException e) {}
        // Only the first connection syncs at once; a reconnection re-queries after 1.5 s.
        if(altFragment.active) {
			altFragment.active = false;
        	altFragment.sendMacMessage();
		} else {
			altFragment.handler.sendEmptyMessageDelayed(4096, 1500);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		altFragment.serviceMessenger = null;
	}

}
