package com.pelralia.kangtai.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.unonu.R;

import java.util.List;

/**
 * 
 * Handler for handling different messages sent from other threads.
 *
 */
class MainMessageHandler extends Handler {
	
	final MainActivity activity;
	
	MainMessageHandler(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		// Clears a device's pending mark and redraws the list only if it was pending; a null obj is
		// ignored.
		case 4096 :
			Device device = (Device)msg.obj;
			if(device == null){
				return;
			}
			if(device.isPending()){
				device.setPending(false);
				activity.deviceAdapter.notifyDataSetChanged();
			}
			break;
		case 12290:
			activity.dismissProgress();
			List<Device> devices = DeviceManager.getInstance().getDevices();
			activity.deviceAdapter.setDevices(devices);
			activity.deviceListView.stopRefresh();
			activity.wifiRefreshing = false;
			break;
		case 12293:
			Toast.makeText(activity, activity.getResources().getString(R.string.server_connect_notify), Toast.LENGTH_SHORT).show();
			break;
		case 12294: 
			activity.deviceListView.stopRefresh();
			activity.wifiRefreshing = false;
			Toast.makeText(activity, activity.getResources().getString(R.string.server_disconnect_notify), Toast.LENGTH_LONG).show();
			break;
		// Code 65535 and unknown codes both stop both refresh views and clear wifiRefreshing and
		// rfRefreshing; 65535 also dismisses the progress dialog.
		case 65535: {
			activity.dismissProgress();
			activity.deviceListView.stopRefresh();
			activity.wifiRefreshing = false;
			activity.rfDeviceListView.stopRefresh();
			activity.rfRefreshing = false;
			break;
		}
		default:
			activity.deviceListView.stopRefresh();
			activity.wifiRefreshing = false;
			activity.rfDeviceListView.stopRefresh();
			activity.rfRefreshing = false;
			break;
		}
        
    }
	
}
