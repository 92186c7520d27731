package com.pelralia.kangtai.activity;

import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.widget.ItemActionListener;

/**
 * Moves the dropped RF device in rfAdapter from its old position to the one it was dropped on.
 */
class RFDeviceItemActionListener implements ItemActionListener {
    final MainActivity activity;

    RFDeviceItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(int fromPosition, int toPosition) {
        final RFDevice device = activity.rfAdapter.getDevice(fromPosition);
        activity.rfAdapter.moveDevice(device, toPosition);
    }
}
