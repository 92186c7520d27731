package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.activity.DeviceControlActivity;

/**
 * Main-thread messages for AbsenceFragment. Its activity must be a DeviceControlActivity, or the
 * casts throw.
 */
class AbsenceHandler extends Handler {

	final AbsenceFragment absenceFragment;
	
	AbsenceHandler(AbsenceFragment absenceFragment) {
		this.absenceFragment = absenceFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 12292 is the absence reply; both it and 65535 stop the progress indicator and the pull
		// refresh.
		case 4096:
			// 4096 re-queries the plug. AbsenceServiceConnection sends it 1.5 s after a
			// reconnection.
			absenceFragment.sendMacMessage();
			break;
		case 65535:
			((DeviceControlActivity)absenceFragment.activity).dismissProgress();
			absenceFragment.listView.stopRefresh();
			break;
		case 12292:
			((DeviceControlActivity)absenceFragment.activity).dismissProgress();
			absenceFragment.listView.stopRefresh();
			absenceFragment.reloadList();
			break;
		}
	}

}
