/*
 * Keeps the activity's isOn flag in step with its on/off radio buttons; a checked id that matches
 * neither button leaves isOn unchanged.
 */
package com.pelralia.kangtai.activity;

import android.widget.RadioGroup;

class EditTimeSwitcherCheckedListener implements RadioGroup.OnCheckedChangeListener {
	
	final EditTimeSwitcherActivity activity;

	EditTimeSwitcherCheckedListener(EditTimeSwitcherActivity activity) {
		this.activity = activity;
	}		
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == activity.onButton.getId()){
			activity.isOn = true;
		}
		else if(checkedId == activity.offButton.getId()){
			activity.isOn = false;
		}
	}

}
