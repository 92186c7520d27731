package com.pelralia.kangtai.activity;

import android.view.View;

/**
 * 
 * Listener for the back button click in <em>MainActivity</em>.
 *
 */
class MainActionClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainActionClickListener(MainActivity activity){
		this.activity = activity;
	}

	/**
	 * Delegates the click to MainActivity.backButton.
	 */
	@Override
	public void onClick(View v) {
		activity.backButton();
	}

}
