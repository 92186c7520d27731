package com.pelralia.kangtai.activity;

import com.pelralia.kangtai.adapter.DeviceDeleteListener;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.domain.Device;

/**
 *
 * Listener for wifi-device delete in <em>MainActivity</em>.
 *
 */
class MainDeviceListener implements DeviceDeleteListener {
	
	final MainActivity activity;
	
	MainDeviceListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onDelete(Device device) {
		// Marks the device deleted in storage first, then removes it from the list and saves the
		// order of the rest.
		DeviceDao dao = new DeviceDao();
		dao.markDeleted(device);
		activity.deviceAdapter.removeDevice(device);
		activity.exitWifiEditMode();
	}

}
