/*
 * Calls ChangePasswordActivity.changePassword() whenever its view is clicked; the clicked view is
 * not looked at.
 */
package com.pelralia.kangtai.activity;

import android.view.View;

class ChangePasswordSubmitListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordSubmitListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changePassword();
    }
}
