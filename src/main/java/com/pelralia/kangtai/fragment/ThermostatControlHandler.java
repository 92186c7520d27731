/*
 * Receives replies addressed to the thermostat fragment's replyMessenger; handleMessage discards
 * every message.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

class ThermostatControlHandler extends Handler {
	
	final ThermostatControlFragment fragment;
	
	ThermostatControlHandler(ThermostatControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		//replies from the service are ignored
	}
}
