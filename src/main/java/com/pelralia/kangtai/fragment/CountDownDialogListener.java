/*
 * Handles the countdown dialog buttons: only the positive button (-1,
 * DialogInterface.BUTTON_POSITIVE) calls requestCountDowns, and every other button does nothing.
 */
package com.pelralia.kangtai.fragment;

import android.content.DialogInterface;

class CountDownDialogListener implements DialogInterface.OnClickListener {

	final CountDownFragment countDownFragment;
	
	CountDownDialogListener(CountDownFragment countDownFragment) {
		this.countDownFragment = countDownFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case -1:
			countDownFragment.requestCountDowns();
			break;

		default:
			break;
		}
	}

}
