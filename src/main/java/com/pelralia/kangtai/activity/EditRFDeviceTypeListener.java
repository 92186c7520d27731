/*
 * Handles the RF device type picker: indexes 0 to 3 set the activity's type text to the switch,
 * dimmer, curtain or thermostat label, and any other index only closes the dialog.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

import com.pelralia.unonu.R;

//编辑RF设备_类型
class EditRFDeviceTypeListener implements DialogInterface.OnClickListener {
	
	final EditRFDeviceActivity activity;

	EditRFDeviceTypeListener(EditRFDeviceActivity activity) {
		this.activity = activity;
	}		
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every branch dismisses, so one tap both chooses and closes; what gets stored is the
		// localized label text, not a numeric type.
		switch(which){
			case 0:
				activity.typeText.setText(activity.getResources().getString(R.string.type_switch));
				dialog.dismiss();
				break;
			case 1:
				activity.typeText.setText(activity.getResources().getString(R.string.type_dimmer));
				dialog.dismiss();
				break;
			case 2:
				activity.typeText.setText(activity.getResources().getString(R.string.type_curtain));
				dialog.dismiss();
				break;
			case 3:
				activity.typeText.setText(activity.getResources().getString(R.string.type_thermostat));
				dialog.dismiss();
				break;
			default:
				dialog.dismiss();
		}
	}

}
