package com.pelralia.kangtai.activity;

import android.view.View;

/**
 * 
 * Listener for the check-update button click in <em>MainActivity</em>.
 *
 */
class MainActionClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainActionClickListener(MainActivity activity){
		this.activity = activity;
	}

	/**
	 * Starts the version check.
	 */
	@Override
	public void onClick(View v) {
		activity.startVersionCheck();
	}

}
