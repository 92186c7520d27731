/*
 * Handler tied to AddAntiThiefActivity whose handleMessage takes no action, whatever message is
 * posted to it.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

class AddAntiThiefHandler extends Handler {
    final AddAntiThiefActivity activity;

    AddAntiThiefHandler(AddAntiThiefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
