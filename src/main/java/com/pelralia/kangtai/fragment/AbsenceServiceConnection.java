/*
 * Connects the absence fragment to the bound service. It stores the service Messenger and sends
 * message 1 with the fragment's reply Messenger. It then either sends the MAC message at once or
 * posts message 4096 to the fragment's handler after 1.5 s.
 */
package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class AbsenceServiceConnection implements ServiceConnection {
	
	final AbsenceFragment absenceFragment;
	
	AbsenceServiceConnection(AbsenceFragment absenceFragment) {
		this.absenceFragment = absenceFragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		absenceFragment.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = absenceFragment.replyMessenger;
			absenceFragment.serviceMessenger.send(msg);
		} catch (RemoteException e) {}
        // The active flag is used up once: the first connection after it is set sends at once and
        // clears it, and later connections wait for the delayed message.
        if(absenceFragment.active) {
			absenceFragment.active = false;
        	absenceFragment.sendMacMessage();
		} else {
			absenceFragment.handler.sendEmptyMessageDelayed(4096, 1500);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Drops the Messenger of the lost connection; the next onServiceConnected sets a new one.
		absenceFragment.serviceMessenger = null;
	}

}
