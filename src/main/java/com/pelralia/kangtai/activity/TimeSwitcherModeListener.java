/*
 * Sets AddTimeSwitcherActivity.enabled from its radio group: true for onButton, false for
 * offButton.
 */
package com.pelralia.kangtai.activity;

import android.widget.RadioGroup;

class TimeSwitcherModeListener implements RadioGroup.OnCheckedChangeListener {
    final AddTimeSwitcherActivity activity;

    TimeSwitcherModeListener(AddTimeSwitcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, such as -1 from clearCheck, leaves enabled unchanged.
        if(checkedId == activity.onButton.getId()) {
            activity.enabled = true;
        }else if(checkedId == activity.offButton.getId()) {
            activity.enabled = false;
        }
    }
}
