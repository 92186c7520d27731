/*
 * Dialog click handler that sends a what=4104 request with the device MAC address to the service,
 * then shows a long update_finish_tip toast; every button acts the same because which is ignored.
 */
package com.pelralia.kangtai.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.pelralia.unonu.R;

class EditMainDeviceUpdateListener implements DialogInterface.OnClickListener {
	
	final EditMainDeviceActivity activity;

	EditMainDeviceUpdateListener(EditMainDeviceActivity activity) {
		this.activity = activity;
	}		
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The toast appears only when send succeeds, since a RemoteException jumps past it.
		try {
			//发送升级请求
			activity.serviceMessenger.send(Message.obtain(null,
					4104, activity.device.getMacAddress()));
			Toast.makeText(activity, 
					activity.getResources().getString(R.string.update_finish_tip), Toast.LENGTH_LONG).show();
		} catch (RemoteException e) {
		}
	}

}
