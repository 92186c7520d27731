package com.pelralia.kangtai.activity;

import android.widget.CompoundButton;

/**
 * Shows or hides the password to match the checkbox state.
 */
class SignupAgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SignupActivity activity;

    SignupAgreementCheckListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setPasswordVisible(isChecked);
    }
}
