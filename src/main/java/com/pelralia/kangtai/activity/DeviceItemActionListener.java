package com.pelralia.kangtai.activity;

import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.widget.ItemActionListener;

/**
 * Moves the dropped device in deviceAdapter from its old position to the one it was dropped on.
 */
class DeviceItemActionListener implements ItemActionListener {
    final MainActivity activity;

    DeviceItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(int fromPosition, int toPosition) {
        // The cast assumes every item in deviceAdapter is a Device.
        final Device device = (Device)activity.deviceAdapter.getItem(fromPosition);
        activity.deviceAdapter.moveDevice(device, toPosition);
    }
}
