/*
 * Shows SignupActivity the outcome of a sign-up. Every handled code first dismisses the wait
 * dialog. Codes 0 and 8738 then show a toast, and 4369 shows the success dialog.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelralia.unonu.R;

class SignupResultHandler extends Handler {
    final SignupActivity activity;

    SignupResultHandler(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String tipText;
        // Any other what value falls through with no action, leaving the wait dialog showing.
        switch (msg.what) {
            case 0:
                activity.dismissWaitDialog();
                tipText = activity.getResources().getString(R.string.tip_connect_server_fail);
                Toast.makeText(activity, tipText, Toast.LENGTH_LONG).show();
                break;
            case 4369:
                activity.dismissWaitDialog();
                activity.showSuccessDialog();
                break;
            case 8738:
                activity.dismissWaitDialog();
                tipText = activity.getResources().getString(R.string.tip_signup_fail);
                Toast.makeText(activity, tipText, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
