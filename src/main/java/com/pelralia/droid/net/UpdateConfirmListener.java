/*
 * On a dialog button click, reads downloadClass and remoteVersionName from the shared
 * VersionCheckService and starts that download service, passing it the version name that
 * VersionCheckTask stores there.
 */
package com.pelralia.droid.net;

import android.content.DialogInterface;
import android.content.Intent;

class UpdateConfirmListener implements DialogInterface.OnClickListener {

	final VersionCheckService service;

	UpdateConfirmListener(VersionCheckService service) {
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Starts the service class in downloadClass, passing remoteVersionName under the "remoteVersion"
		// key.
		Intent intent = new Intent(service.getApplicationContext(),
				service.downloadClass);
		intent.putExtra("remoteVersion", service.remoteVersionName);
		service.startService(intent);
	}
	
}
