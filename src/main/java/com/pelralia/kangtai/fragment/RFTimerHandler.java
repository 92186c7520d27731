/*
 * Handles service messages and delayed self-messages for RFTimerFragment. 4096 re-queries the
 * timer list, 12291 ends the pull refresh and progress and then reloads the list, and 65535 ends
 * both without reloading.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.activity.RFDeviceControlActivity;

class RFTimerHandler extends Handler {
	
	final RFTimerFragment owner;
	
	RFTimerHandler(RFTimerFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4096:
			owner.queryState();
			break;
		case 12291:
			owner.timerList.onRefreshComplete();
			((RFDeviceControlActivity)owner.activity).dismissProgress();
			owner.refreshTimerList();
			break;
		case 65535:
			owner.timerList.onRefreshComplete();
			((RFDeviceControlActivity)owner.activity).dismissProgress();
			break;
		default:
			break;
		}
	}
}
