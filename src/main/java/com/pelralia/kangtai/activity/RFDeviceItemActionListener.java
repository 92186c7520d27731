package com.pelralia.kangtai.activity;

import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.widget.ItemActionListener;

/**
 * Looks up the RF device at the tapped position in rfAdapter and passes it the action.
 */
class RFDeviceItemActionListener implements ItemActionListener {
    final MainActivity activity;

    RFDeviceItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(int itemPosition, int action) {
        final RFDevice d = activity.rfAdapter.getDevice(itemPosition);
        activity.rfAdapter.moveDevice(d, action);
    }
}
