/*
 * Single-choice dialog handler that stores the chosen MAC as the activity's Wi-Fi device, shows
 * that device's name from DeviceManager, and closes the dialog.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

import com.pelralia.kangtai.domain.DeviceManager;

class EditRFDeviceChoiceListener implements DialogInterface.OnClickListener {
	
	final String[] macs;
	final EditRFDeviceActivity activity;

	EditRFDeviceChoiceListener(EditRFDeviceActivity activity, String[] macs) {
		this.activity = activity;
		this.macs = macs;
	}		
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes macs directly, so the dialog items must be listed in the same order as
		// this array.
		activity.wifiDeviceMac = macs[which];
        String name = DeviceManager.getInstance().findDevice(activity.wifiDeviceMac).getDeviceName();
        activity.wifiText.setText(name);
        dialog.dismiss();
	}

}
