/*
 * A long press on a timer row puts the host DeviceControlActivity into selection mode once. Each
 * row's switch button is hidden and pull-to-refresh is turned off; exitEditMode restores both when
 * told a long press happened.
 */
package com.pelralia.kangtai.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelralia.kangtai.activity.DeviceControlActivity;

class TimerLongClickListener implements AdapterView.OnItemLongClickListener {

	final TimerFragment timerFragment;
	
	TimerLongClickListener(TimerFragment timerFragment) {
		this.timerFragment = timerFragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		DeviceControlActivity activity = (DeviceControlActivity) timerFragment.activity;
		if(!activity.selectionMode) {
			timerFragment.timerAdapter.setShowSwitchButton(false);
			activity.enterSelectionMode();
			timerFragment.listView.setIsAllowPull(false);
		}
		return true;
	}

}
