package com.pelralia.kangtai.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelralia.kangtai.activity.DeviceControlActivity;

class AltLongClickListener implements AdapterView.OnItemLongClickListener {

	final AbsenceFragment altFragment;
	
	AltLongClickListener(AbsenceFragment altFragment) {
		this.altFragment = altFragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceControlActivity activity = (DeviceControlActivity) altFragment.activity;
		// The same selection-mode entry as the timer list, applied to the absence list.
		if(!activity.selectionMode) {
			altFragment.adapter.setDeleteHidden(false);
			activity.enterSelectionMode();
			altFragment.listView.setIsAllowPull(false);
		}
		return true;
	}

}
