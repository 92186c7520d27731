package com.pelralia.kangtai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelralia.kangtai.domain.Device;
import com.pelralia.unonu.R;

/**
 *
 * Listener for wifi-device item click event in <em>MainActivity</em>.
 *
 */
class MainDeviceItemClickListener implements AdapterView.OnItemClickListener {
	
	final MainActivity activity;
	
	MainDeviceItemClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position minus one, for the same single header row.
		int index =position - 1;
		// While wifiRefreshing is set, clicks only show the refresh hint, even in edit mode;
		// MainMessageHandler clears the flag.
		if(activity.wifiRefreshing){
			Toast.makeText(activity, R.string.refresh_tip, Toast.LENGTH_SHORT).show();
		}else{
			if(activity.wifiEditMode){
				return;
			}
			// getDevice is assumed to return a non-null device for this index.
			Device device = activity.deviceAdapter.getDevice(index);
			if(device.isConnected() || device.isRelayOnline()){
				Intent intent = new Intent(activity, DeviceControlActivity.class);
				intent.putExtra("mac", device.getMacAddress());
	        	activity.startActivity(intent);
			}else{
				String toast = activity.getResources().getString(R.string.device_offline_notify);
    			Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
			}
		}
	}

}
