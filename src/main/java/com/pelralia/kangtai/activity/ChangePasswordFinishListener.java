/*
 * Dialog button listener that closes ChangePasswordActivity with finish(), whichever button index
 * it is called with.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

class ChangePasswordFinishListener implements DialogInterface.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordFinishListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
