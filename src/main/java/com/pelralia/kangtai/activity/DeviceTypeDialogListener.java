/*
 * Writes the chosen device type's string from a list dialog into AddRFDeviceActivity.typeView,
 * then dismisses the dialog.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;

import com.pelralia.unonu.R;

class DeviceTypeDialogListener implements DialogInterface.OnClickListener {
    final AddRFDeviceActivity activity;

    DeviceTypeDialogListener(AddRFDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 gives type_switch, 1 type_dimmer, 2 type_curtain and 3 type_thermostat, so the
        // list shown must keep that order.
        switch (which) {
            //Switch
            case 0:
                activity.typeView.setText(activity.getResources().getString(R.string.type_switch));
                dialog.dismiss();
                break;
            //Dimmer
            case 1:
                activity.typeView.setText(activity.getResources().getString(R.string.type_dimmer));
                dialog.dismiss();
                break;
            //Curtain
            case 2:
                activity.typeView.setText(activity.getResources().getString(R.string.type_curtain));
                dialog.dismiss();
                break;
            case 3:
                activity.typeView.setText(activity.getResources().getString(R.string.type_thermostat));
                dialog.dismiss();
                break;
            // Any other index only dismisses the dialog and leaves typeView's text unchanged.
            default:
                dialog.dismiss();
        }
    }
}
