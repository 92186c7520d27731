/*
 * Routes messages for the countdown fragment on the handler's thread, whether they come from the
 * service through replyMessenger or are posted locally. 12296 redraws the countdown, 4096 queries
 * its status and 65535 dismisses the activity's progress; other codes are ignored.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.activity.DeviceControlActivity;

class CountDownMessageHandler extends Handler {

	final CountDownFragment countDownFragment;
	
	CountDownMessageHandler(CountDownFragment countDownFragment) {
		this.countDownFragment = countDownFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 12296:
			countDownFragment.updateCountDownView();
			break;
		case 4096:
			countDownFragment.queryCountDownStatus();
			break;
		case 65535:
			((DeviceControlActivity)countDownFragment.activity).dismissProgress();
			break;
		}
	}

}
