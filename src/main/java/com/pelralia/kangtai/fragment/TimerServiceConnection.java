/*
 * On bind, stores the service Messenger in the timer fragment, registers its reply Messenger with
 * message 1, and shows the activity's progress with the fragment's handler.
 */
package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelralia.kangtai.activity.DeviceControlActivity;

class TimerServiceConnection implements ServiceConnection {
	
	final TimerFragment timerFragment;
	
	TimerServiceConnection(TimerFragment timerFragment) {
		this.timerFragment = timerFragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		timerFragment.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = timerFragment.replyMessenger;
			timerFragment.serviceMessenger.send(msg);
		} catch (RemoteException e) {}
		((DeviceControlActivity)timerFragment.activity).showProgress(timerFragment.handler);
        // The first connection queries at once; later ones post 4096 so the query runs 1.5 s
        // later.
        if(timerFragment.isFirstStart) {
			timerFragment.isFirstStart = false;
        	timerFragment.queryStatus();
		} else {
			timerFragment.handler.sendEmptyMessageDelayed(4096, 1500);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so queryStatus stops sending after the service is lost.
		timerFragment.serviceMessenger = null;
	}

}
