/*
 * Routes messages posted to the device control screen. Code 4096 asks the activity for device
 * status, 4097 refreshes once for a pending device, and 12290 refreshes every time. Other codes
 * are ignored.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.domain.Device;

class DeviceControlHandler extends Handler{
    
    final DeviceControlActivity activity;
    
    DeviceControlHandler(DeviceControlActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 4096:
                activity.requestDeviceStatus();
                break;
            case 4097:
                Device device = (Device) msg.obj;
                // A null or no longer pending device triggers no refresh.
                if (device != null && device.isPending()) {
                    // The flag is cleared before the refresh, so a repeated 4097 for the same
                    // device does nothing more.
                    device.setPending(false);
                    activity.refreshDevice();
                }
                break;
            case 12290:
                activity.refreshDevice();
                break;
        }
    }
}
