/*
 * Drives the countdown colon blink: each message 4097 toggles the colon and posts itself again 500
 * ms later, so the loop runs until its messages are removed.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

class CountDownBlinkHandler extends Handler {

	final CountDownFragment countDownFragment;
	
	CountDownBlinkHandler(CountDownFragment countDownFragment) {
		this.countDownFragment = countDownFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {	// for COUNTDOWN blink
		switch (msg.what) {
		case 4097:
			// Removing pending copies first keeps one 4097 in the queue, so extra posts cannot
			// speed up the blink.
			countDownFragment.blinkHandler.removeMessages(4097);
			countDownFragment.toggleBlink();
			
			countDownFragment.blinkHandler.sendEmptyMessageDelayed(4097, 500);
			break;
		}
	}

}
