/*
 * Handles a device row's delete button. It calls the adapter's DeviceDeleteListener first, which
 * must already be set, then flags the device as deleting and redraws the list so the button shows
 * its deleting color.
 */
package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.domain.Device;

class DeleteClickListener implements View.OnClickListener{
	
	final DeviceAdapter adapter;
	final Device device;
	
	DeleteClickListener(DeviceAdapter adapter, Device device){
		this.adapter = adapter;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onDelete(device);
		device.setDeleting(true);
		adapter.notifyDataSetChanged();
	}

}
