package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelralia.unonu.R;

/**
 *
 * Handler for handling network connecting result in <em>LoginActivity</em>.
 *
 */
class LoginHandler extends Handler {
	
	final LoginActivity activity;
	
	LoginHandler(LoginActivity activity){
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg) {
		// Code 4369 does not dismiss the progress dialog here; it stays up during startSyncDownTask.
		// Code 13107 dismisses it and goes to the main screen. Unknown codes are ignored.
		switch(msg.what){
		case 0:
			activity.dismissLoginProgress();
			String connectFail = activity.getResources().getString(R.string.tip_connect_server_fail);
			Toast.makeText(activity, connectFail, Toast.LENGTH_LONG).show();
			break;
		case 4369:
			activity.startSyncDownTask();
			break;
		case 8738:
			activity.dismissLoginProgress();
			String loginFail = activity.getResources().getString(R.string.tip_login_fail);
			Toast.makeText(activity, loginFail, Toast.LENGTH_LONG).show();
			break;
		case 13107:
			activity.dismissLoginProgress();
			activity.enterMainActivity();
			break;
		}
	}

}
