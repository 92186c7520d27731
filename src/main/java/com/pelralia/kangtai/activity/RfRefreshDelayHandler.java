package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Ends the RF list refresh and clears rfRefreshing when the delay message arrives.
 */
class RfRefreshDelayHandler extends Handler {
    final RfRefreshDelayListener listener;

    RfRefreshDelayHandler(RfRefreshDelayListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message ends the refresh, whatever its what.
        listener.activity.rfDeviceListView.stopRefresh();
        listener.activity.rfRefreshing = false;
    }
}
