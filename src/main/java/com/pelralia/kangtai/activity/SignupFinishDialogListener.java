/*
 * Dialog button listener that finishes SignupActivity, whichever button index it receives.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

class SignupFinishDialogListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupFinishDialogListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
