/*
 * Handles messages for the device edit screen. Code 12289 opens the update dialog. Code 12290
 * reloads the device from the shared DeviceManager by its MAC address and shows its hardware
 * version after the firmware label.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.unonu.R;

class EditMainDeviceHandler extends Handler{
    
    final EditMainDeviceActivity activity;
    
    EditMainDeviceHandler(EditMainDeviceActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 12289:
                activity.showUpdateDialog();
                break;
            case 12290:
                // Replaces the activity's device with the manager's instance for the same MAC
                // before the label is built from it.
                activity.device = DeviceManager.getInstance().findDevice(activity.device.getMacAddress());
                String firmware = activity.getString(R.string.firmware) + " " + activity.device.getHardwareVersion();
                activity.firmwareText.setText(firmware);
                break;
        }
    }
}
