/*
 * When an RF device is deleted from the list, marks it deleted through RFDeviceDao, drops it from
 * MainActivity's RF adapter, then leaves RF edit mode, in that order.
 */
package com.pelralia.kangtai.activity;

import com.pelralia.kangtai.adapter.OnDeviceDeleteListener;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.RFDevice;

/**
 *
 * Listener for rf-device delete in <em>MainActivity</em>.
 *
 */
class MainRFDeviceListener implements OnDeviceDeleteListener {
	
	final MainActivity activity;
	
	MainRFDeviceListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onDeviceDelete(RFDevice rfDevice) {
		RFDeviceDao dao = new RFDeviceDao();
		dao.markRFDeleted(rfDevice);
		activity.rfAdapter.removeDevice(rfDevice);
		activity.exitRfEditMode();
	}

}
