/*
 * On connect, wraps the binder in a Messenger, sends code 1 with the fragment's replyMessenger as
 * replyTo, and calls the activity's showProgress with the fragment's handler. The first connection
 * queries at once; later ones let RFTimerHandler query after 1500 ms. A disconnect clears
 * serviceMessenger so that queryState skips sending.
 */
package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelralia.kangtai.activity.RFDeviceControlActivity;

class RFTimerServiceConnection implements ServiceConnection {
	final RFTimerFragment owner;
	
	RFTimerServiceConnection(RFTimerFragment owner){
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = owner.replyMessenger;
			owner.serviceMessenger.send(msg);
		} catch (RemoteException e) {}
		((RFDeviceControlActivity)owner.activity).showProgress(owner.handler);
		if (owner.firstConnect){
			owner.firstConnect = false;
			owner.queryState();
		} else {
			owner.handler.sendEmptyMessageDelayed(4096, 1500);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.serviceMessenger = null;
	}
}
