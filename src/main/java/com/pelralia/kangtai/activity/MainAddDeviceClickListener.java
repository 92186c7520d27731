package com.pelralia.kangtai.activity;

import android.view.View;

/**
 *
 * Listener for click event to add wifi-device in <em>MainActivity</em>.
 *
 */
class MainAddDeviceClickListener implements View.OnClickListener {
	
	final MainActivity activity;

	MainAddDeviceClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Passes the click straight to MainActivity.addDevice.
	 */
	@Override
	public void onClick(View v) {
		activity.addDevice();
	}

}
