/*
 * Dispatches messages on the thread of the Looper it was created with to AddDeviceActivity. A what
 * of 4369 starts the connection and 8738 stops it.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

class AddDeviceHandler extends Handler {
    final AddDeviceActivity activity;

    AddDeviceHandler(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 4369:
                activity.startConnect();
                break;
            case 8738:
                activity.stopConnect();
                break;
            default:
                // Other codes go to the base Handler, whose default handleMessage does nothing.
                super.handleMessage(msg);
        }
    }
}
