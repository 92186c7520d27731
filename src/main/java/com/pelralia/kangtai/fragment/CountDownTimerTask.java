/*
 * Runs on the fragment's 30 s Timer thread, not the main thread, and only asks the fragment for a
 * status query.
 */
package com.pelralia.kangtai.fragment;

import java.util.TimerTask;

class CountDownTimerTask extends TimerTask {

	final CountDownFragment countDownFragment;
	
	CountDownTimerTask(CountDownFragment countDownFragment) {
		this.countDownFragment = countDownFragment;
	}
	
	@Override
	public void run() {
		countDownFragment.queryCountDownStatus();
	}

}
