/*
 * Handler tied to an EditTimeSwitcherActivity whose handleMessage ignores every message, so
 * messages sent to it have no effect.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;

class EditTimeSwitcherHandler extends Handler {
	
	final EditTimeSwitcherActivity activity;

	EditTimeSwitcherHandler(EditTimeSwitcherActivity activity) {
		this.activity = activity;
	}		
	
	@Override
	public void handleMessage(Message msg) {
	}

}
