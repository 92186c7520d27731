/*
 * Turns result codes posted from network work into UI on ForgetPasswordActivity. Each known code
 * first dismisses the progress dialog; then 0 shows a connection-failure toast, 4369 shows the
 * success dialog, and 8738 shows a request-failure toast.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelralia.unonu.R;

/**
 *
 * Handler for handling network connecting result in <em>ForgetPasswordActivity</em>.
 *
 */
class ForgetPasswordHandler extends Handler {
	
	final ForgetPasswordActivity activity;
	
	ForgetPasswordHandler(ForgetPasswordActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// Any other code is ignored and leaves the progress dialog showing.
		switch(message.what){
		case 0:
			activity.dismissProgressDialog();
			String connectFail = activity.getResources().getString(R.string.tip_connect_server_fail);
			Toast.makeText(activity, connectFail, Toast.LENGTH_LONG).show();
			break;
		case 4369:
			activity.dismissProgressDialog();
			activity.showSuccessDialog();
			break;
		case 8738:
			activity.dismissProgressDialog();
			String forgetPwdFail = activity.getResources().getString(R.string.tip_forget_password_fail);
			Toast.makeText(activity, forgetPwdFail, Toast.LENGTH_LONG).show();
			break;
		}
	}

}
