/*
 * Handles a pick from a list dialog of devices: the chosen index selects a MAC from macs, which is
 * stored on AddRFDeviceActivity and shown as that device's name.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

import com.pelralia.kangtai.domain.DeviceManager;

class DeviceNameDialogListener implements DialogInterface.OnClickListener {
    final AddRFDeviceActivity activity;
    final String[] macs;

    DeviceNameDialogListener(AddRFDeviceActivity activity, String[] macs) {
        this.activity = activity;
        this.macs = macs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's index, so macs must be in the same order as the dialog's
        // items.
        activity.wifiDeviceMac = macs[which];
        DeviceManager dm = DeviceManager.getInstance();
        String deviceName = dm.findDevice(activity.wifiDeviceMac).getDeviceName();
        activity.wifiDeviceView.setText(deviceName);
        dialog.dismiss();
    }
}
