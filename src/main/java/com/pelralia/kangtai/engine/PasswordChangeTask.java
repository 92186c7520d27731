/*
 * Asks the server to change the account password. It posts a form-encoded access key, the stored
 * username and password, and the MD5 of the new password through postEntity. It then reports the
 * outcome to the Handler as an empty message, using one code each for success, refusal and
 * exception.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.prefs.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class PasswordChangeTask extends AbstractHttpTask {
	
	private Handler handler;
	private String newPassword;
	private Preferences account;
	
	public PasswordChangeTask(Context context, Handler handler, String newPassword) {
		this.handler = handler;
		this.newPassword = newPassword;
		// Username and password are read from these preferences only when run executes, not at
		// construction.
		account = new Preferences(context);
	}
	
	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", account.getUsername()));
		// The old password is sent exactly as stored, while the new one is hashed with
		// StringUtil.md5 before sending.
		parameters.add(new BasicNameValuePair("old_password", account.getPassword()));
		parameters.add(new BasicNameValuePair("new_password", StringUtil.md5(newPassword)));
		UrlEncodedFormEntity entity = null;
		try {
			// Every Java platform must support UTF-8, so the empty catch is not reached in
			// practice.
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		boolean result = false;
		try {
			result = postEntity("https://cloud.example/api/account/password/change", entity);
		} catch (Exception e) {
			// Any failure thrown from postEntity lands here, including checked ones passed through
			// throwUnchecked, so what 0 is the only message sent.
			handler.sendEmptyMessage(0);
			return;
		}
		// True only for a 200 reply with "success" true; a non-200 status, an empty body or a
		// refusal all send 8738.
		if (result) {
			handler.sendEmptyMessage(4369);
		} else {
			handler.sendEmptyMessage(8738);
		}
	}
	
}
