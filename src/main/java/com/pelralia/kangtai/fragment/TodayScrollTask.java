/*
 * Scrolls a TwentyFourHourFragment's horizontal scroll view to a fixed x offset, y 0, when the
 * runnable executes.
 */
package com.pelralia.kangtai.fragment;

class TodayScrollTask implements Runnable {
	
	final TwentyFourHourFragment fragment;
	final int offset;
	
	TodayScrollTask(TwentyFourHourFragment fragment, int offset){
		this.fragment = fragment;
		this.offset = offset;
	}

	@Override
	public void run() {
		fragment.scrollView.scrollTo(offset, 0);
	}

}
