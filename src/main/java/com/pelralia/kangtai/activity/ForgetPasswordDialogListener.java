/*
 * Closes ForgetPasswordActivity when any button of the dialog it is attached to is pressed; the
 * button pressed is not checked.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

/**
 *
 * Listener for dialog click event in <em>ForgetPasswordActivity</em>.
 *
 */
class ForgetPasswordDialogListener implements DialogInterface.OnClickListener {
	
	final ForgetPasswordActivity activity;
	
	ForgetPasswordDialogListener(ForgetPasswordActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.finish();
	}

}
