/*
 * Shows a device's anti-theft entries in a pullable list and exchanges Messenger messages with
 * NetworkService while bound. The service is bound in onResume and unbound in onStop.
 * AbsenceServiceConnection and AbsenceHandler are built with this fragment and share
 * serviceMessenger, handler and replyMessenger with it. Requests go out as what codes 4130 (one
 * entry plus the device MAC) and 4131 (the MAC alone). The device is read from the hosting
 * DeviceControlActivity, so the host must be of that type.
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

import com.pelralia.kangtai.activity.AddAntiThiefActivity;
import com.pelralia.kangtai.activity.DeviceControlActivity;
import com.pelralia.kangtai.adapter.AntiThiefAdapter;
import com.pelralia.kangtai.domain.AntiThief;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.widget.PullableListView;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.List;

public class AbsenceFragment extends Fragment {
	
	Activity activity;
	private View rootView;
	private Device device;
	PullableListView listView;
	AntiThiefAdapter adapter;
	boolean active = true;
	
	/**
	 * Nothing in this class assigns it; sendMacMessage and unbindNetworkService skip their sends
	 * while it is null.
	 */
	Messenger serviceMessenger;
	private final ServiceConnection connection = new AbsenceServiceConnection(this);
	final AbsenceHandler handler = new AbsenceHandler(this);
	/**
	 * Wraps handler, so any message delivered to this Messenger is processed by handler on
	 * handler's looper.
	 */
	final Messenger replyMessenger = new Messenger(handler);
	
	/**
	 * Sends only the first entry, with its flag forced to 0, so the list must not be empty.
	 * Message 4096 is queued to handler 1500 ms later, and a failed send skips it.
	 */
	private void sendThief(ArrayList<AntiThief> list){
		AntiThief t = list.get(0);
		t.setFlag((byte)0);
		Bundle data = new Bundle();
		data.putString("mac", device.getMacAddress());
		data.putParcelable("anti_thief", t);
		try{
			// The bundle travels as the message obj, not as its data.
			Message msg = Message.obtain(null, 4130, data);
			serviceMessenger.send(msg);
			handler.sendEmptyMessageDelayed(4096, 1500);
		}catch(RemoteException e){}
	}
	
	/**
	 * Needs activity and rootView set first, which onCreateView does; the adapter starts empty, so
	 * the list stays blank until reloadList installs another.
	 */
	private void initView(){
		device = ((DeviceControlActivity)activity).device;
		listView = (PullableListView) rootView.findViewById(R.id.lv_anti_thief);
		listView.setOnPullListener(new AbsencePullListener(this));
		listView.initPull();
		listView.setOnItemLongClickListener(new AbsenceLongClickListener(this));
		ArrayList<AntiThief> list = new ArrayList<AntiThief>();
		adapter = new AntiThiefAdapter(list, activity);
		listView.setAdapter(adapter);
	}
	
	final void reloadList(){
		// Looks the device up again by MAC to get DeviceManager's current anti-theft list; a null
		// list leaves the current adapter in place.
		device = DeviceManager.getInstance().findDevice(device.getMacAddress());
		List<AntiThief> list = device.getAntiThieves();
		if(list != null){
			adapter = new AntiThiefAdapter(list, activity);
			listView.setAdapter(adapter);
		}
	}
	
	private void bindNetworkService(){
		Intent intent = new Intent(activity, NetworkService.class);
		activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Message 2 with replyMessenger goes out first while connected. Unbinding always happens, even
	 * if that send fails or the connection callback has not come yet.
	 */
	private void unbindNetworkService(){
		if(serviceMessenger != null){
			try{
				Message msg = Message.obtain(null, 2);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			}catch(RemoteException e){}
		}
		activity.unbindService(connection);
	}
	
	final void sendMacMessage(){
		if(serviceMessenger != null){
			try{
				// The MAC is the message obj; while serviceMessenger is null the request is
				// dropped.
				Message msg = Message.obtain(null, 4131, device.getMacAddress());
				serviceMessenger.send(msg);
			}catch(RemoteException e){}
		}
	}
	
	public void refresh(){
		sendMacMessage();
	}
	
	/**
	 * Returns false only when isNew is set and no item is enabled, changing nothing. Otherwise
	 * enabled items leave the adapter and the first is sent; exit restores normal list mode; an
	 * emptied adapter then ends the host's selection mode, while a non-empty one has every item's
	 * enabled flag cleared and is redrawn.
	 */
	public boolean submitThiefList(boolean isNew, boolean exit){
		if(isNew){
			ArrayList<AntiThief> list = adapter.getEnabledItems();
			if(list == null || list.isEmpty()){
				return false;  //The list has no items.
			}else{
				adapter.removeItems(list);
				sendThief(list);
			}
		}
		if(exit){
			adapter.setDeleteHidden(true);
			listView.setIsAllowPull(true);
		}
		List<AntiThief> list = adapter.getItems();
		//The list has no items.
		if(list == null || list.isEmpty()){
			((DeviceControlActivity)activity).exitSelectionMode();
			adapter.setDeleteHidden(true);
			listView.setIsAllowPull(true);
		}else{
			for(AntiThief t : list){
				t.setEnabled(false);
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}
	
	public void openAddThief(){
		Intent intent = new Intent(activity, AddAntiThiefActivity.class);
		intent.putExtra("mac", device.getMacAddress());
		if(adapter != null){
			// Only one entry is allowed: once a position is counted the user gets the limit toast
			// and nothing starts.
			if(adapter.getPositionCount() >= 1){
				String msg = getResources().getString(R.string.anti_thief_limit_notify);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				return;
			}else{
				intent.putExtra("useNum", adapter.nextFreeId());
			}
		}else{
			// Without an adapter the number 1 is passed.
			intent.putExtra("useNum", 1);
		}
		startActivity(intent);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.anti_thief, container, false);
		// activity must be set before initView, which casts it to DeviceControlActivity.
		activity = getActivity();
		initView();
		return rootView;
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		bindNetworkService();
	}
	
	@Override
	public void onStop(){
		unbindNetworkService();
		super.onStop();
	}
 
}
