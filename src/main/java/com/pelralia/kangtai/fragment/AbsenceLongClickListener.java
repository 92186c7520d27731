/*
 * Long-pressing an absence list item puts the host DeviceControlActivity into selection mode. The
 * adapter then shows its delete controls and pull-to-refresh is turned off.
 */
package com.pelralia.kangtai.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelralia.kangtai.activity.DeviceControlActivity;

class AbsenceLongClickListener implements AdapterView.OnItemLongClickListener {

	final AbsenceFragment absenceFragment;
	
	AbsenceLongClickListener(AbsenceFragment absenceFragment) {
		this.absenceFragment = absenceFragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceControlActivity activity = (DeviceControlActivity) absenceFragment.activity;
		// Repeated long presses while already selecting change nothing. Returning true consumes
		// the press in every case.
		if(!activity.selectionMode) {
			absenceFragment.adapter.setDeleteHidden(false);
			activity.enterSelectionMode();
			absenceFragment.listView.setIsAllowPull(false);
		}
		return true;
	}

}
