package com.pelralia.kangtai.activity;

import android.view.View;

/**
 *
 * Listener for temporary edit-delete mode click event for rf-device in <em>MainActivity</em>.
 *
 */
class MainRfModeClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainRfModeClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		// Acts only in RF edit mode, where it leaves that mode.
		if(activity.rfEditMode){
			activity.showRfDevices();
		}
	}

}
