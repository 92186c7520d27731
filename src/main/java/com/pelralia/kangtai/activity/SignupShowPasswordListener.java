/*
 * Forwards its toggle's checked state to SignupActivity.setPasswordVisible: true when checked,
 * false when cleared.
 */
package com.pelralia.kangtai.activity;

import android.widget.CompoundButton;

class SignupShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final SignupActivity activity;

    SignupShowPasswordListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setPasswordVisible(isChecked);
    }
}
