/*
 * Passes the toggle's new checked state straight to ChangePasswordActivity.setPasswordVisible:
 * true when checked, false when cleared, whichever button fired.
 */
package com.pelralia.kangtai.activity;

import android.widget.CompoundButton;

class ChangePasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ChangePasswordActivity activity;

    ChangePasswordCheckListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setPasswordVisible(isChecked);
    }
}
