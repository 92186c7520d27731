/*
 * A tap opens the editor for that row; startEditActivity adds 1, so list position p is sent as
 * useNum p, e.g. position 1 gives useNum 1.
 */
package com.pelralia.kangtai.fragment;

import android.view.View;
import android.widget.AdapterView;

class TimerItemClickListener implements AdapterView.OnItemClickListener {

	final TimerFragment timerFragment;
	
	TimerItemClickListener(TimerFragment timerFragment) {
		this.timerFragment = timerFragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		timerFragment.startEditActivity(position-1);	// must be position-1
	}

}
