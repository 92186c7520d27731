package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

import com.pelralia.kangtai.domain.DeviceManager;

class EditRFDeviceChoiceListener implements DialogInterface.OnClickListener {
	
	final String[] choices;
	final EditRFDeviceActivity activity;

	EditRFDeviceChoiceListener(EditRFDeviceActivity activity, String[] choices) {
		this.activity = activity;
		this.choices = choices;
	}		
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.addressCode = choices[which];
        String name = DeviceManager.getInstance().findDevice(activity.addressCode).getDeviceName();
        activity.wifiText.setText(name);
        dialog.dismiss();
	}

}
