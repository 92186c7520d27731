package com.pelralia.kangtai.activity;

import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.widget.ItemActionListener;

/**
 * Looks up the device at the tapped position in deviceAdapter and passes it the action.
 */
class DeviceItemActionListener implements ItemActionListener {
    final MainActivity activity;

    DeviceItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(int itemPosition, int action) {
        // The cast assumes every item in deviceAdapter is a Device.
        final Device d = (Device)activity.deviceAdapter.getItem(itemPosition);
        activity.deviceAdapter.moveDevice(d, action);
    }
}
