/*
 * Keeps AddCountDownActivity.isOn in step with its on/off radio group.
 */
package com.pelralia.kangtai.activity;

import android.widget.RadioGroup;

class CountDownModeListener implements RadioGroup.OnCheckedChangeListener {
    final AddCountDownActivity activity;

    CountDownModeListener(AddCountDownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id matching neither button, such as -1 after clearCheck, leaves isOn as it was.
        if (checkedId == activity.onRadioButton.getId()) {
            activity.isOn = true;
        } else if (checkedId == activity.offRadioButton.getId()) {
            activity.isOn = false;
        }
    }
}
