/*
 * Reacts to result codes sent to ChangePasswordActivity on the thread its Looper belongs to. Every
 * handled code first dismisses the progress dialog. Codes 0 and 8738 then show a toast, and 4369
 * saves the new password and shows the success dialog. Codes not listed are ignored and leave the
 * dialog up.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.unonu.R;

class ChangePasswordHandler extends Handler {
    final ChangePasswordActivity activity;

    ChangePasswordHandler(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String tipText;
        switch (msg.what) {
            case 0:
                activity.dismissProgressDialog();
                tipText = activity.getResources().getString(R.string.tip_connect_server_fail);
                Toast.makeText(activity, tipText, Toast.LENGTH_LONG).show();
                break;
            case 4369:
                activity.dismissProgressDialog();
                Preferences pref = new Preferences(activity);
                // newPasswordEdit is read and trimmed when the message is handled, so the stored
                // value has no surrounding spaces.
                pref.setPassword(activity.newPasswordEdit.getText().toString().trim());
                activity.showSuccessDialog();
                break;
            case 8738:
                activity.dismissProgressDialog();
                tipText = activity.getResources().getString(R.string.tip_change_password_fail);
                Toast.makeText(activity, tipText, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
