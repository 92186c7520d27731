/*
 * Handles messages for the timer list on the handler's thread. 4096 queries status, and 65535 ends
 * the refresh and the progress. 12291 does the same and then reloads the timers from
 * DeviceManager.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.activity.DeviceControlActivity;

class TimerHandler extends Handler {

	final TimerFragment timerFragment;
	
	TimerHandler(TimerFragment timerFragment) {
		this.timerFragment = timerFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4096:
			timerFragment.queryStatus();
			break;
		case 65535:
			timerFragment.listView.stopRefresh();
			((DeviceControlActivity)timerFragment.activity).dismissProgress();
			break;
		case 12291:
			timerFragment.listView.stopRefresh();
			((DeviceControlActivity)timerFragment.activity).dismissProgress();
			timerFragment.reloadTimers();
			break;
		}
	}

}
