/*
 * Handles a tap on a device's power switch. It marks the device pending and redraws the list so
 * the spinner shows, sends the update through the hosting MainActivity, then posts a message to
 * the adapter's handler.
 */
package com.pelralia.kangtai.adapter;

import android.os.Message;
import android.view.View;

import com.pelralia.kangtai.activity.MainActivity;
import com.pelralia.kangtai.domain.Device;

class PowerClickListener implements View.OnClickListener{
	
	final DeviceAdapter adapter;
	final Device device;
	
	PowerClickListener(DeviceAdapter adapter, Device device){
		this.adapter = adapter;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		device.setPending(true);
		adapter.notifyDataSetChanged();
		MainActivity act = (MainActivity)adapter.context;
		act.sendDeviceUpdate(device);
		// The message has what 4096, carries the device as obj, and is delivered 3000 ms later.
		Message msg = adapter.handler.obtainMessage(4096, device);
		adapter.handler.sendMessageDelayed(msg, 3000L);
	}
	
}
