/*
 * Scrolls a MonthFragment's horizontal scroll view to a fixed x offset, y 0, when the runnable
 * executes.
 */
package com.pelralia.kangtai.fragment;

class MonthScrollTask implements Runnable {
	
	final MonthFragment fragment;
	final int offset;
	
	MonthScrollTask(MonthFragment fragment, int offset){
		this.fragment = fragment;
		this.offset = offset;
	}

	@Override
	public void run() {
		fragment.scrollView.scrollTo(offset, 0);
	}

}
