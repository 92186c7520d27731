/*
 * Holds a VersionCheckService and answers a dialog button click without doing anything further.
 */
package com.pelralia.droid.net;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final VersionCheckService service;

	CancelListener(VersionCheckService service) {
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	
}
