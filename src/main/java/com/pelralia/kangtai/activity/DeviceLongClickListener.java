/*
 * Puts MainActivity's device list into edit mode on a long press. The back button replaces the
 * menu and RF back buttons, and rows become draggable and show their delete controls.
 * Pull-to-refresh and both add buttons are turned off.
 */
package com.pelralia.kangtai.activity;

import android.view.View;
import android.widget.AdapterView;

class DeviceLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    DeviceLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.backButton.setVisibility(View.VISIBLE);
        activity.rfBackButton.setVisibility(View.GONE);
        activity.menuButton.setVisibility(View.GONE);
        activity.deviceListView.setDragEnabled(true);
        activity.deviceAdapter.setDeleteHidden(false);
        activity.wifiEditMode = true;
        activity.deviceListView.setIsAllowPull(false);
        activity.addWifiButton.setVisibility(View.GONE);
        activity.addRfButton.setVisibility(View.GONE);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
