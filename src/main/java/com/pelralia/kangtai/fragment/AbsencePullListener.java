/*
 * Forwards a pull-to-refresh gesture to AbsenceFragment.refresh(), while a load-more pull does
 * nothing.
 */
package com.pelralia.kangtai.fragment;

import com.pelralia.kangtai.widget.PullListener;

class AbsencePullListener implements PullListener {
	
	final AbsenceFragment target;
	
	AbsencePullListener(AbsenceFragment target) {
		this.target = target;
	}

	@Override
	public void onRefresh() {
		target.refresh();
	}

	@Override
	public void onLoadMore() {
	}	
}
