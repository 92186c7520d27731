package com.pelralia.kangtai.activity;

import android.view.View;

/**
 * 
 * Listener for the check-update button click in <em>MainActivity</em>.
 *
 */
class CheckUpdateClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	/**
	 * The listener keeps a reference to the activity for as long as the button holds the listener.
	 */
	CheckUpdateClickListener(MainActivity activity){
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
