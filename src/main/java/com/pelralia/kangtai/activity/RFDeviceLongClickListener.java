/*
 * Puts MainActivity's RF device list into edit mode on a long press. The RF back button replaces
 * the back and menu buttons, and rows become draggable with their status hidden. Pull-to-refresh
 * and both add buttons are turned off.
 */
package com.pelralia.kangtai.activity;

import android.view.View;
import android.widget.AdapterView;

class RFDeviceLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    RFDeviceLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.backButton.setVisibility(View.GONE);
        activity.rfBackButton.setVisibility(View.VISIBLE);
        activity.menuButton.setVisibility(View.GONE);
        activity.rfDeviceListView.setDragEnabled(true);
        activity.rfAdapter.setShowStatus(false);
        activity.rfEditMode = true;
        activity.rfDeviceListView.setIsAllowPull(false);
        activity.addWifiButton.setVisibility(View.GONE);
        activity.addRfButton.setVisibility(View.GONE);
        // Returning true consumes the press, so no item click follows it.
        return true;
    }
}
