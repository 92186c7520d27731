/*
 * Opens a date picker dialog over AddAntiThiefActivity on each click of the bound view, using the
 * activity's support fragment manager.
 */
package com.pelralia.kangtai.activity;

import android.view.View;

import com.pelralia.kangtai.widget.DatePickerFragment;

/**
 *
 * Listener for click event in <em>AddAntiThiefActivity</em>.
 *
 */
class AddAntiThiefDateClickListener implements View.OnClickListener {
	
	final AddAntiThiefActivity activity;
	
	AddAntiThiefDateClickListener(AddAntiThiefActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DatePickerFragment dateFragment = new DatePickerFragment(true);
        // The tag "startDate" names this fragment in the manager, so it can be found by that tag
        // later.
        dateFragment.show(activity.getSupportFragmentManager(), "startDate");
	}

}
