/*
 * Runs the version check off the UI thread. doInBackground fetches JSON from the first URL
 * argument, stores versionCode and versionName into the shared service, and compares the remote
 * code with the local one. onPostExecute then shows the upgrade dialog, or a no-update toast when
 * showNotification is set.
 */
package com.pelralia.droid.net;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelralia.droid.StringIds;

import org.json.JSONObject;

class VersionCheckTask extends AsyncTask<String, Long, Boolean> {

	final VersionCheckService service;

	VersionCheckTask(VersionCheckService service) {
		super();
		this.service = service;
	}

	protected Boolean checkVersion(String... url) {
		try {
			HttpFetcher fetcher = new HttpFetcher();
			// Only the first URL argument is used; any further arguments are ignored.
			String json = fetcher.fetch(url[0]);
			JSONObject jsonObj = new JSONObject(json);
			service.updateVersion =  jsonObj.getInt("versionCode"); 
			service.remoteVersionName = jsonObj.getString("versionName");
		} catch (Exception e) {
			// A fetch or parse failure is only logged, so the comparison below uses whatever
			// updateVersion the service already holds.
			Log.e("VersionCheckService", e.getMessage(), e);
		}
		// For example, local versionCode 5 and remote updateVersion 6 give true; 6 against 6 gives
		// false.
		return service.versionCode < service.updateVersion;
	}

	protected void showResult(Boolean updateFlag) {
		if (updateFlag) {
			service.showUpgradeDialog();
		} else if (service.showNotification) { 
			Toast.makeText(
					service.getApplicationContext(),
					service.getResources().getString(
							StringIds.bugu_version_no_new), Toast.LENGTH_SHORT)
							.show();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return checkVersion(params);
	}
	
}
