/*
 * On bind, stores the service Messenger in the countdown fragment, registers the fragment's reply
 * Messenger with message 1, and posts two status queries (4096) at 0.8 s and 1.5 s.
 */
package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class CountDownServiceConnection implements ServiceConnection {
	
	final CountDownFragment countDownFragment;
	
	CountDownServiceConnection(CountDownFragment countDownFragment) {
		this.countDownFragment = countDownFragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		countDownFragment.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = countDownFragment.replyMessenger;
			countDownFragment.serviceMessenger.send(msg);
		} catch (RemoteException e) {}
		// The queries are posted even if registration failed; queryCountDownStatus needs only
		// serviceMessenger, which is already set.
		countDownFragment.handler.sendEmptyMessageDelayed(4096, 800);
	    countDownFragment.handler.sendEmptyMessageDelayed(4096, 1500);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so queryCountDownStatus and unbindNetworkService stop sending to the lost
		// service.
		countDownFragment.serviceMessenger = null;
	}

}
