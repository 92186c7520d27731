package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Ends the device list refresh and clears wifiRefreshing once the delay message arrives.
 */
class RefreshDelayHandler extends Handler {
    final RefreshDelayListener listener;

    RefreshDelayHandler(RefreshDelayListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.activity.deviceListView.stopRefresh();
        listener.activity.wifiRefreshing = false;
    }
}
