package com.pelralia.kangtai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.unonu.R;

/**
 *
 * Listener for rf-device item click event in <em>MainActivity</em>.
 *
 */
class MainRfItemClickListener implements AdapterView.OnItemClickListener {
	
	final MainActivity activity;
	
	MainRfItemClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is reduced by one, which assumes a single header row sits before the
		// first adapter item.
		int index = position - 1; 
		if(activity.rfEditMode){
			return;//do nothing
		}
		// Reloads the active RF devices on every click that is not in edit mode.
		activity.activeRfDevices = new RFDeviceDao().getActiveRFDevices();
    	activity.selectedRfDevice = activity.rfAdapter.getDevice(index);
    	// The RF device opens only if the Wi-Fi device with its MAC address is known and is
    	// connected or relay-online; an unknown MAC does nothing.
    	Device device = DeviceManager.getInstance().findDevice(activity.selectedRfDevice.getMacAddress());
    	if(device != null){
    		if(device.isConnected() || device.isRelayOnline()){
    			activity.intent = new Intent(activity, RFDeviceControlActivity.class);
    			activity.intent.putExtra("wifiDevice", device);
    			activity.intent.putExtra("rfDevice", activity.selectedRfDevice);
	        	activity.startActivity(activity.intent);
    		}else{
    			String toast = activity.getResources().getString(R.string.device_offline_notify);
    			Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
    		}
    	}
	}

}
