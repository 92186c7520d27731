/*
 * On confirming logout, marks the application active and clears the saved username and password.
 * It then opens LoginActivity with isLoginOut set to true and finishes MainActivity.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.prefs.Preferences;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LogoutConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyApplication.getInstance().setActive(true);
        Preferences pref = new Preferences(activity);
        pref.setUsername(null);
        pref.setPassword(null);

        Intent it = new Intent(activity, LoginActivity.class);
        it.putExtra("isLoginOut", true);
        activity.startActivity(it);
        // Finishing removes MainActivity, so Back from the login screen does not return to it.
        activity.finish();
    }
}
