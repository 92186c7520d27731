/*
 * Pull-to-refresh asks the timer fragment for a status query; loading more does nothing.
 */
package com.pelralia.kangtai.fragment;

import com.pelralia.kangtai.widget.PullListener;

class TimerPullListener implements PullListener {

	final TimerFragment timerFragment;
	
	TimerPullListener(TimerFragment timerFragment) {
		this.timerFragment = timerFragment;
	}
	
	@Override
	public void onRefresh() {
		timerFragment.refresh();
	}

	@Override
	public void onLoadMore() {
	}
}
