/*
 * Click handler for one row's delete button: it reports the row's device to the adapter's
 * deleteListener, marks the device enabled, then redraws the list.
 */
package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.domain.RFDevice;

class RFDeleteClickListener implements View.OnClickListener{
    final RFDeviceAdapter adapter;
    final RFDevice device;
      
    RFDeleteClickListener(RFDeviceAdapter adapter, RFDevice device){
        this.adapter = adapter;
        this.device = device;
    }

    public void onClick(View v) {
    	adapter.deleteListener.onDeviceDelete(device);
    	device.setEnabled(true);
    	adapter.notifyDataSetChanged();
    }
      
}
