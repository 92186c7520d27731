/*
 * Lists and edits the timer switches of one RF device, talking to NetworkService over a Messenger.
 * Queries (4168), single updates (4167) and batch sends (4176) go to the service. After a change,
 * a delayed 4096 message makes RFTimerHandler query again, and handling 12291 reloads the list
 * from DeviceManager. Adding and editing happen in separate activities started with the address
 * code and RF type, and long-press edit mode is coordinated with RFDeviceControlActivity. The
 * service is bound in onResume and unbound in onStop.
 */
package com.pelralia.kangtai.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelralia.droid.c.ByteUtil;
import com.pelralia.kangtai.activity.AddTimeSwitcherActivity;
import com.pelralia.kangtai.activity.EditTimeSwitcherActivity;
import com.pelralia.kangtai.activity.RFDeviceControlActivity;
import com.pelralia.kangtai.adapter.RFTimeSwitchAdapter;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.kangtai.widget.PullableListView;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RFTimerFragment extends Fragment {
	public Device device;
	public RFDevice rfDevice;
	Activity activity;
	
	Messenger serviceMessenger;
	/**
	 * Only the first connection queries at once; reconnects wait 1500 ms through message 4096.
	 */
	boolean firstConnect = true;
	final RFTimerHandler handler = new RFTimerHandler(this);
	final Messenger replyMessenger = new Messenger(handler);
	
	private View rootView;
	RFTimeSwitchAdapter timerAdapter;
	PullableListView timerList;
	
	private final ServiceConnection connection = new RFTimerServiceConnection(this);
	
	
	/**
	 * index is the list position minus one, so useNum equals the clicked position. Types 1 to 3
	 * get no temperature choice and type 4 gets one; any other type gets neither rfType nor the
	 * temperature extra.
	 */
	void openEditTimer(int index){
		Intent intent = new Intent(getActivity(), EditTimeSwitcherActivity.class);
		intent.putExtra("mac", rfDevice.getMacAddress());
		intent.putExtra("addresscode", rfDevice.getAddressCode());
		intent.putExtra("socketIndex", 0);
		intent.putExtra("useNum", index+1);
		intent.putExtra("timerType", "RFTimer");
		// The address code is sent under both the addresscode and addressCode keys.
		intent.putExtra("addressCode", rfDevice.getAddressCode());
		switch (rfDevice.getType()) {
		case 1:  
			intent.putExtra("if_choose_temperature", "false");
			intent.putExtra("rfType", 1);
			break;
		case 2:  
			intent.putExtra("if_choose_temperature", "false");
			intent.putExtra("rfType", 2);
			break;	
		case 3:  
			intent.putExtra("if_choose_temperature", "false");
			intent.putExtra("rfType", 3);
			break;
		case 4:  
			intent.putExtra("if_choose_temperature", "true");	
			intent.putExtra("rfType", 4);
			break;
		default: break;
		}
		getActivity().startActivity(intent);	
	}
		
	/**
	 * Requires serviceMessenger to be set. The list re-query 1500 ms later is scheduled only if
	 * the send did not throw.
	 */
	private void sendTimerList(ArrayList<TimeSwitcher> data){
		Bundle bundle = new Bundle();
		bundle.putString("mac", rfDevice.getMacAddress());
		bundle.putParcelableArrayList("time_switcher_list", data);
		bundle.putString("addressCode", rfDevice.getAddressCode());
		try {
			serviceMessenger.send(Message.obtain(null, 4176, bundle));
			handler.sendEmptyMessageDelayed(4096, 1500);
		} catch (RemoteException e) {}
	}
	
	/**
	 * Returns a copy with the time converted by TimeSwitchUtil.computeForwardTarget. When the
	 * conversion crosses a day boundary (distance not zero), the weekday bits shift by that
	 * distance. Bit 7 holds the enabled flag and is stored inverted from its current value.
	 */
	private TimeSwitcher adjustSwitcher(TimeSwitcher t){
		// Works on a copy, so the caller's switcher is left unchanged.
		TimeSwitcher newSwitcher = new TimeSwitcher(t.getIndex(), t.getWeekdayBits(), t.getEnabledFlag(), t.getSwitchAction(), t.getHour(), t.getMinute());
		byte week = newSwitcher.getWeekdayBits();
		boolean isEnabled = ByteUtil.getBit(newSwitcher.getWeekdayBits(), 7);
		Map<String, Integer> map = TimeSwitchUtil.computeForwardTarget(newSwitcher.getHour(), newSwitcher.getMinute());
		int hour = map.get("targetHour");
		int min = map.get("targetMinute");
		int distance = map.get("distance");
		if(distance == 0){
			week = ByteUtil.setBit(week, 7, !isEnabled);
		}
		else{
			// Bits 0 to 6 go into weekArray in the same order, so day bit i becomes element i.
			boolean[] weekArray = new boolean[7];
			for (int i = 0; i < 7; i++) {
				weekArray[i] = ByteUtil.getBit(week, i);
			}
			week = TimeSwitchUtil.encodeShiftedWeekdays(weekArray, distance, !isEnabled);
		}
		newSwitcher.setHour((byte)hour);
		newSwitcher.setMinute((byte)min);
		newSwitcher.setWeekdayBits(week);
		return newSwitcher;
	}
	
	private void initViews(){
		// Reads wifiDevice and rfDevice from the host activity, so onCreateView must set activity
		// before this runs.
		device = ((RFDeviceControlActivity)activity).wifiDevice;
		rfDevice = ((RFDeviceControlActivity)activity).rfDevice;
		timerList = (PullableListView) rootView.findViewById(R.id.lv_timer);
		timerList.setOnPullListener(new RFTimerPullListener(this));
		timerList.disablePullDown();
		timerList.setOnItemLongClickListener(new RFTimerLongClickListener(this));
		timerList.setOnItemClickListener(new RFTimerItemClickListener(this));
		// Starts empty; the first 12291 message fills it through refreshTimerList.
		timerAdapter = new RFTimeSwitchAdapter(new ArrayList<TimeSwitcher>(), this, rfDevice.getType());
		timerList.setAdapter(timerAdapter);
	}

	private void bindNetworkService(){
		activity.bindService(new Intent(activity, NetworkService.class), connection, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindNetworkService(){
		if(serviceMessenger != null){
			try {
				Message msg = Message.obtain(null, 2);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {}
		}
		activity.unbindService(connection);
	}

	final void queryState(){
		// Skipped while unbound; the request names the device by MAC and RF address code.
		if(serviceMessenger!=null){
			try {
				Bundle bundle = new Bundle();
				bundle.putString("mac", rfDevice.getMacAddress());
				bundle.putString("addressCode", rfDevice.getAddressCode());
				try {
    				serviceMessenger.send(Message.obtain(null, 4168, bundle));
    			} catch (RemoteException e) {}
			} catch (Exception e) {
			}
		}
	}
	
	final void refreshTimerList(){
		// Replaces rfDevice with DeviceManager's current object for the same address code before
		// reading its switchers; a null list leaves the adapter as it was.
		rfDevice = DeviceManager.getInstance().findRFDevice(rfDevice.getAddressCode());
		List<TimeSwitcher> data = rfDevice.getSubDevices();
		if(data != null){
			if(timerAdapter == null){
				timerAdapter = new RFTimeSwitchAdapter(data, this, rfDevice.getType());
				timerList.setAdapter(timerAdapter);
			}
			else{
				timerAdapter.setSwitchers(data);
			}
		}
	}
	
	//public method
	
	public void refresh(){
		queryState();
	}
	
	public void updateTimer(TimeSwitcher t){
		// The switcher is converted by adjustSwitcher before sending, and the re-query below is
		// scheduled even if the send throws.
		t = adjustSwitcher(t);
		Bundle bundle = new Bundle();
		bundle.putParcelable("time_switcher", t);
		bundle.putString("mac", rfDevice.getMacAddress());
		switch (rfDevice.getType()) {
		case 1: case 2: case 3:  
			bundle.putString("if_choose_temperature", "false");			
			break;
		case 4:  
			bundle.putString("if_choose_temperature", "true");
			break;
		default: break;
		}
		bundle.putString("addressCode", rfDevice.getAddressCode());
		try {
			serviceMessenger.send(Message.obtain(null, 4167, bundle));
		} catch (RemoteException e) {}
		handler.sendEmptyMessageDelayed(4096, 1500);
	}
	
	public boolean finishEdit(boolean needSendData, boolean isFromMenu){
		boolean result = false;
		if(needSendData){
			// When sending is asked for but nothing is enabled, returns false at once and leaves
			// edit state as it is. Otherwise the enabled switchers are removed from the adapter
			// and sent as one batch.
			ArrayList<TimeSwitcher> data = timerAdapter.getEnabledSwitchers();
			if(data!=null && !data.isEmpty()){
				timerAdapter.removeSwitchers(data);
				sendTimerList(data);
				result = true;
			}
			else{
				return false;
			}
		}
		// Coming from the menu restores the switch buttons and pulling before the emptiness check.
		if(isFromMenu){
			timerAdapter.setShowSwitchButton(true);
			timerList.setIsAllowPull(true);
		}
		List<TimeSwitcher> switcherList= timerAdapter.getSwitchers();
		// An emptied list also leaves edit mode in the activity; a non-empty list stays in edit
		// mode with every enabled flag cleared.
		if(switcherList==null || switcherList.isEmpty()){
			((RFDeviceControlActivity)activity).exitEditMode();
			timerAdapter.setShowSwitchButton(true);
			timerList.setIsAllowPull(true);
			result = true;
		}
		else{
			for (TimeSwitcher t : switcherList) {
				t.setEnabled(false);
			}
			timerAdapter.notifyDataSetChanged();
			result = true;
		}
		return result;
	}
	
	public void openAddTimer(){
		Intent intent = new Intent(activity, AddTimeSwitcherActivity.class);
		// Unlike openEditTimer, the MAC here comes from device rather than rfDevice.
		intent.putExtra("mac", device.getMacAddress());
		if(timerAdapter!=null){
			// At ten or more timers a toast is shown and no activity starts.
			if(timerAdapter.getIdCount() >= 10){
				String msg = getResources().getString(R.string.timer_limit_notify);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				return;
			}
			intent.putExtra("useNum", timerAdapter.nextFreeId());
		}
		else{
			intent.putExtra("useNum", 1);
		}
		intent.putExtra("timerType", "RFTimer");
		intent.putExtra("addressCode", rfDevice.getAddressCode());
		//choose different rfType
		switch (rfDevice.getType()) {
		case 1:
			intent.putExtra("rfType", 1);
			intent.putExtra("if_choose_temperature", "false");
			break;
		case 2:
			intent.putExtra("rfType", 2);
			intent.putExtra("if_choose_temperature", "false");
			break;	
		case 3:
			intent.putExtra("rfType", 3);
			intent.putExtra("if_choose_temperature", "false");
			break;
		case 4:  //temperature
			intent.putExtra("rfType", 4);
			intent.putExtra("if_choose_temperature", "true");
			break;
		default: break;
		}
		startActivity(intent);
	}
	
	//life cycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cached before initViews, which casts it to RFDeviceControlActivity.
		activity = getActivity();
		rootView = inflater.inflate(R.layout.rftimer, container, false);
		initViews();
		return rootView;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		bindNetworkService();
	}

	@Override
	public void onStop() {
		// Code 2 with replyMessenger is sent before unbinding, matching the code 1 message sent on
		// connect.
		unbindNetworkService();
		super.onStop();
	}
	
}
