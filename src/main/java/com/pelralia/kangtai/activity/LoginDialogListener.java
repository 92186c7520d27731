/*
 * Closes LoginActivity when any button of the dialog it is attached to is pressed; the button
 * pressed is not checked.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

/**
 *
 * Listener for dialog click event in <em>LoginActivity</em>.
 *
 */
class LoginDialogListener implements DialogInterface.OnClickListener {
	
	final LoginActivity activity;
	
	LoginDialogListener(LoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
