/*
 * Forwards a click on its view to MainActivity.addRFDevice(), whichever view was clicked.
 */
package com.pelralia.kangtai.activity;

import android.view.View;

class AddRFDeviceClickListener implements View.OnClickListener {
    final MainActivity activity;

    AddRFDeviceClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.addRFDevice();
    }
}
