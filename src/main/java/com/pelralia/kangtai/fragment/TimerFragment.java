/*
 * Lists a device's time switches in a pull-to-refresh list and sends changes to NetworkService
 * through Messengers. onResume binds the service, and TimerServiceConnection registers
 * replyMessenger, shows progress and starts a status query (4115 with the MAC). TimerHandler turns
 * 4096 into that query. On 12291 it stops the refresh, dismisses progress and reloads the list
 * from DeviceManager. Saves (4114), removed switchers (4116) and the add and edit screens all name
 * the device by its MAC, and onStop deregisters and unbinds.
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
import com.pelralia.kangtai.activity.DeviceControlActivity;
import com.pelralia.kangtai.activity.EditTimeSwitcherActivity;
import com.pelralia.kangtai.adapter.TimeSwitchAdapter;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.kangtai.widget.PullableListView;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimerFragment extends Fragment {
	
	private View rootView;
	private Device device;
	Activity activity;
	/**
	 * Package-visible because the listeners and TimerHandler reach it.
	 */
	PullableListView listView;
	TimeSwitchAdapter timerAdapter;
	Messenger serviceMessenger;
	/**
	 * Lets the first service connection query at once; later reconnects wait 1.5 s through message
	 * 4096.
	 */
	boolean isFirstStart = true;
	private final ServiceConnection serviceConnection = new TimerServiceConnection(this);
	final TimerHandler handler = new TimerHandler(this);
	final Messenger replyMessenger = new Messenger(handler);
	
	/**
	 *
	 * 跳转witing Acticity
	 */
	void startEditActivity(int position) {
        Intent intent = new Intent(getActivity(), 
        		EditTimeSwitcherActivity.class);
        // The socket index is fixed at 0 and the address code is empty for this timer type.
        intent.putExtra("mac", device.getMacAddress());
        intent.putExtra("addressCode", "");
		intent.putExtra("timerType", "Timer");
        intent.putExtra("socketIndex", 0);
        intent.putExtra("useNum", position +1);
        getActivity().startActivity(intent);
	}
	
	/**
	 * 
	 * 发送定时列表给service
	 */
	private void sendTimerList(ArrayList<TimeSwitcher> list) {
		Bundle bundle = new Bundle();
		bundle.putString("mac", device.getMacAddress());
		// The removed switchers go as one parcelable list, and a status query follows 1.5 s later.
		bundle.putParcelableArrayList("time_switcher_list", list);
		try {
			serviceMessenger.send(Message.obtain(null, 4116, bundle));
			handler.sendEmptyMessageDelayed(4096, 1500);
		} catch (RemoteException e) {}
	}
	
	/**
	 * Works on a new TimeSwitcher built from the original's fields, so the caller's object keeps
	 * its values. Bit 7 of the weekday byte is read as enabled and written back inverted. With
	 * distance 0 only bit 7 changes; otherwise bits 0 to 6 are read as seven weekday flags and
	 * re-encoded by encodeShiftedWeekdays with the distance. The hour and minute are then replaced
	 * by computeForwardTarget's targets.
	 */
	private TimeSwitcher convertSwitcher(TimeSwitcher original) {
		TimeSwitcher t = new TimeSwitcher(original.getIndex(), original.getWeekdayBits(), original.getEnabledFlag(), 
				original.getSwitchAction(), original.getHour(), original.getMinute());
		byte startMin = t.getWeekdayBits();
		boolean isEnabled = ByteUtil.getBit(t.getWeekdayBits(), 7);
    	Map<String, Integer> map = TimeSwitchUtil.computeForwardTarget(t.getHour(), t.getMinute());
    	int targetHour = map.get("targetHour");
    	int targetMinute = map.get("targetMinute");
    	int distance = map.get("distance");
    	if(distance == 0) {
    		// Example: a byte with bit 7 set comes back with bit 7 cleared and bits 0 to 6
    		// unchanged.
    		startMin = ByteUtil.setBit(startMin, 7, !isEnabled);
    		t.setWeekdayBits(startMin);
    	} else {
    		boolean[] weekdays = new boolean[7];
    		for(int i=0; i<weekdays.length; i++) {
    			weekdays[i] = ByteUtil.getBit(startMin, i);
    		}
    		boolean enabled = isEnabled ? false : true;
    		byte newStartMinute = TimeSwitchUtil.encodeShiftedWeekdays(weekdays, distance, enabled);
    		t.setWeekdayBits(newStartMinute);
    	}
    	// The byte casts keep only the low 8 bits of the target values.
    	t.setHour((byte)targetHour);
    	t.setMinute((byte)targetMinute);
    	return t;
	}

	private void initListView() {
		// The device comes from the host activity, so this fragment must sit in a
		// DeviceControlActivity.
		device = ((DeviceControlActivity)activity).device;
		listView = (PullableListView)rootView.findViewById(R.id.lv_timer);
		listView.setOnPullListener(new TimerPullListener(this));
		// Starts the refresh indicator at once; TimerHandler stops it on 65535 or 12291.
		listView.startRefresh();
		listView.setOnItemLongClickListener(new TimerLongClickListener(this));
		listView.setOnItemClickListener(new TimerItemClickListener(this));
		// Starts with an empty adapter, so reloadTimers normally takes its setSwitchers branch.
		timerAdapter = new TimeSwitchAdapter(new ArrayList<TimeSwitcher>(), this);
		listView.setAdapter(timerAdapter);
	}
	
	private void bindNetworkService() {
		activity.bindService(new Intent(activity, NetworkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindNetworkService() {
		// Deregisters only if a connection was made; onResume has bound, so it always unbinds, also
		// before the connection callback has come.
		if(serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, 2);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {}
		}
		activity.unbindService(serviceConnection);
	}
	
	final void queryStatus() {
		// Does nothing until the service is connected, or when the device or its MAC is empty.
		if(serviceMessenger != null && device != null) {
			if(!device.getMacAddress().isEmpty()) {
				try {
					serviceMessenger.send(Message.obtain(null, 4115, device.getMacAddress()));
				} catch (RemoteException e) {
				}
			}
		}
	}
	
	final void reloadTimers() {
		// Reads the list from DeviceManager's current copy of the device, found by MAC.
		device = DeviceManager.getInstance().findDevice(device.getMacAddress());
		List<TimeSwitcher> timers = device.getTimers();
		// A null list leaves the shown rows as they are.
		if(timers != null) {
			if(timerAdapter == null) {
				timerAdapter = new TimeSwitchAdapter(timers, this);
				listView.setAdapter(timerAdapter);
			} else {
				timerAdapter.setSwitchers(timers);
			}
		}
	}
	
	/**
	 * 刷新定时 监听
	 */
	public void refresh() {
		queryStatus();
	}
	
	/**
	 * 
	 * 设置timer
	 */
	public void saveTimeSwitcher(TimeSwitcher t) {
		// 特殊处理
    	t = convertSwitcher(t);
		// The converted copy, not the switcher passed in, is what gets sent.
		Bundle bundle = new Bundle();
		bundle.putParcelable("time_switcher", t);
		bundle.putString("mac", device.getMacAddress());
		try {
			serviceMessenger.send(Message.obtain(null, 4114, bundle));
		} catch (RemoteException e) {}
		// The 1.5 s follow-up query is posted even when the send fails.
		handler.sendEmptyMessageDelayed(4096, 1500);
	}
	
	/**
	 * 退出编辑模式, isDel为true时先删除选中的定时
	 */
	public boolean exitEditMode(boolean isDel, boolean isLongClicked) {
		boolean isPress = false;
		// Deleting needs switchers that getEnabledSwitchers reports; with none it returns false
		// and changes nothing else.
		if(isDel) {
			ArrayList<TimeSwitcher> ids = timerAdapter.getEnabledSwitchers();
			if(ids != null && !ids.isEmpty()) {
				timerAdapter.removeSwitchers(ids);
				sendTimerList(ids);
			} else {
				return false;
			}
		}
		// After a long press, the switch buttons and pull-to-refresh come back.
		if(isLongClicked) {
			timerAdapter.setShowSwitchButton(true);
			listView.setIsAllowPull(true);
		}
			
		List<TimeSwitcher> switchers = timerAdapter.getSwitchers();
		// A non-empty list only clears every enabled mark and stays in selection mode. Only an
		// empty list makes the activity leave selection mode, and both paths return true.
		if(switchers != null && !switchers.isEmpty()) {
			for(TimeSwitcher t : switchers)
				t.setEnabled(false);
			timerAdapter.notifyDataSetChanged();
			isPress = true;
		} else {
			((DeviceControlActivity)activity).exitSelectionMode();
			timerAdapter.setShowSwitchButton(true);
			listView.setIsAllowPull(true);
			isPress = true;
		}
		
		return isPress;
	}
	
	/**
	 * 添加定时 监听
	 */
	public void addTimeSwitcher() {
		Intent intent = new Intent(activity, AddTimeSwitcherActivity.class);
		intent.putExtra("mac", device.getMacAddress());
		if(timerAdapter != null) {
			int currCount = timerAdapter.getIdCount();
			// At most 10 timers: a count of 10 or more shows the limit toast and opens nothing;
			// otherwise the adapter's next free id becomes useNum.
			if(currCount >= 10) {
				Toast.makeText(activity, getResources().getString(R.string.timer_limit_notify), Toast.LENGTH_LONG).show();
				return;
			} else {
				intent.putExtra("useNum", timerAdapter.nextFreeId());
			}
		} else {
			intent.putExtra("useNum", 1);
		}
		intent.putExtra("timerType", "Timer");
		intent.putExtra("addressCode", "");
		// No result is requested; when the fragment resumes, the rebind posts a status query.
		startActivity(intent);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		
		rootView = inflater.inflate(R.layout.timer, container, false);
		
		initListView();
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
		unbindNetworkService();
		super.onStop();
	}
}
