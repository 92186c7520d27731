package com.pelralia.kangtai.activity;

import android.view.View;

/**
 *
 * Listener for temporary edit-delete mode click event for wifi-device in <em>MainActivity</em>.
 *
 */
class MainDeleteModeClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainDeleteModeClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		// Acts only in wifi edit mode, where it calls showWifiDevices.
		if(activity.wifiEditMode){
			activity.showWifiDevices();
		}
	}
}
