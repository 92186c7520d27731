/*
 * Handler tied to AddTimeSwitcherActivity; handleMessage takes no action on any message it
 * receives.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

class TimeSwitcherHandler extends Handler {
    final AddTimeSwitcherActivity activity;

    TimeSwitcherHandler(AddTimeSwitcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
