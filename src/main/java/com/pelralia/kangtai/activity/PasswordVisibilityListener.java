/*
 * Switches AddDeviceActivity's pwdEt between plain visible text and masked password input as its
 * toggle is checked or cleared.
 */
package com.pelralia.kangtai.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final AddDeviceActivity activity;

    PasswordVisibilityListener(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
            activity.pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            activity.pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            activity.pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back after the last character;
        // for a 6-character entry the selection is set to 6.
        Editable etext = activity.pwdEt.getText();
        Selection.setSelection(etext, etext.length());
    }
}
