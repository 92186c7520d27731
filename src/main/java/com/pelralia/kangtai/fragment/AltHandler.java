package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelralia.kangtai.activity.DeviceControlActivity;

class AltHandler extends Handler {

	final AbsenceFragment altFragment;
	
	AltHandler(AbsenceFragment altFragment) {
		this.altFragment = altFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 12292 is the absence reply; both it and 65535 stop the progress indicator and the pull
		// refresh.
		case 4096:
			altFragment.sendMacMessage();
			break;
		case 65535:
			((DeviceControlActivity)altFragment.activity).dismissProgress();
			altFragment.listView.stopRefresh();
			break;
		case 12292:
			((DeviceControlActivity)altFragment.activity).dismissProgress();
			altFragment.listView.stopRefresh();
			altFragment.reloadList();
			break;
		}
	}

}
