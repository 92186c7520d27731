/*
 * On each click, builds a new DatePickerFragment with false passed to its constructor and shows it
 * through AddAntiThiefActivity's support fragment manager under the tag "stopDate".
 */
package com.pelralia.kangtai.activity;

import android.view.View;

import com.pelralia.kangtai.widget.DatePickerFragment;

class StopDatePickListener implements View.OnClickListener {
    final AddAntiThiefActivity activity;

    StopDatePickListener(AddAntiThiefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DatePickerFragment datePicker = new DatePickerFragment(false);
        datePicker.show(activity.getSupportFragmentManager(), "stopDate");
    }
}
