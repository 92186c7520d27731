/*
 * Handler tied to AddCountDownActivity whose handleMessage takes no action on any message.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

class CountDownHandler extends Handler {
    final AddCountDownActivity activity;

    CountDownHandler(AddCountDownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
