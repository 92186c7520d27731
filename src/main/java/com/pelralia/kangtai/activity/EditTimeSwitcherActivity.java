/*
 * Lets the user set one timer for a main device or an RF sub-device and sends it to the network
 * service. onCreate reads the extras that pick the timer list and slot. initViews then labels the
 * two action buttons by RF type and, when a list was found, fills the time picker, day colors and
 * action from the stored timer. Day taps toggle seven flags and their colors. save builds a
 * TimeSwitcher from the picker, the flags and isOn, and sends it over the service messenger with a
 * code chosen by timer type. The service is bound in onResume and released in onDestroy.
 */
package com.pelralia.kangtai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelralia.droid.c.ByteUtil;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.domain.TimeSwitcher;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.TimeSwitchUtil;
import com.pelralia.kangtai.widget.CustomTimePicker;
import com.pelralia.unonu.R;

import java.util.List;
import java.util.Map;

/**
 * 设置设备的定时
 * 
 */
public class EditTimeSwitcherActivity extends Activity implements View.OnClickListener {

	private Device device;
	/**
	 * Holds the day labels in day1 to day7 order, so position i lines up with weekday bit i.
	 */
	private TextView[] dayViews = null;

	/**
	 * useNum is 1-based. onCreate sets index to useNum - 1, and index picks the entry in
	 * timeSwitchers.
	 */
	private int useNum;
	private String mac;

	private CustomTimePicker timePicker;

	private RadioGroup powerGroup;
	RadioButton onButton;
	RadioButton offButton;

	private int rfType; // 射频产品类型
	private String chooseTemperature; // 温度选项

	/**
	 * Each flag has to agree with its label's color. initViews and onClick always change the flag
	 * and the color together.
	 */
	private boolean day1Selected = false;
	private boolean day2Selected = false;
	private boolean day3Selected = false;
	private boolean day4Selected = false;
	private boolean day5Selected = false;
	private boolean day6Selected = false;
	private boolean day7Selected = false;

	private final int selectedColor = Color.parseColor("#00A0E9");
	private final int unselectedColor = Color.parseColor("#aeaeae");

	private TextView day1Text;
	private TextView day2Text;
	private TextView day3Text;
	private TextView day4Text;
	private TextView day5Text;
	private TextView day6Text;
	private TextView day7Text;

	private TimeSwitcher timeSwitcher;
	/**
	 * A raw list from either getTimers or getSubDevices, whose entries are cast to TimeSwitcher
	 * when read. It stays null when no timer type matched, which leaves the form at its defaults.
	 */
	private List timeSwitchers = null;

	private int index; // useNum对应的列表下标

	/**
	 * Defaults to true, so a new timer starts with the first action. buildTimeSwitcher turns it
	 * into status 1 or 0.
	 */
	boolean isOn = true;

	private final EditTimeSwitcherHandler handler = new EditTimeSwitcherHandler(this);

	final Messenger clientMessenger = new Messenger(handler);

	Messenger serviceMessenger;


	private void initViews() {
		timePicker = (CustomTimePicker) findViewById(R.id.ctp);
		timePicker.setIs24HourView(true);
		powerGroup = (RadioGroup) findViewById(R.id.rf_rGroup);
		onButton = (RadioButton) findViewById(R.id.rb_on);
		offButton = (RadioButton) findViewById(R.id.rb_off);

		// Main devices (0), switches (1) and dimmers (2) use on/off labels, curtains (3) use
		// up/down, and thermostats (4) use high/low. Other types keep the layout's text.
		switch (rfType) {
		case 0: // 主设备
			onButton.setText(getResources().getString(R.string.ON));
			offButton.setText(getResources().getString(R.string.OFF));
			break;
		case 1: //开关
			onButton.setText(getResources().getString(R.string.ON));
			offButton.setText(getResources().getString(R.string.OFF));
			break;
		case 2: //调光
			onButton.setText(getResources().getString(R.string.ON));
			offButton.setText(getResources().getString(R.string.OFF));
			break;
		case 3: //窗帘
			onButton.setText(getResources().getString(R.string.up));
			offButton.setText(getResources().getString(R.string.down));
			break;
		case 4: // 温控器
			onButton.setText(getResources().getString(R.string.high));
			offButton.setText(getResources().getString(R.string.low));
			break;
		default:
			break;
		}

		// The listener is attached before the stored action is restored below, so the restoring
		// setChecked calls also reach it.
		powerGroup.setOnCheckedChangeListener(new EditTimeSwitcherCheckedListener(this));

		day7Text = (TextView) findViewById(R.id.tv_day7);
		day1Text = (TextView) findViewById(R.id.tv_day1);
		day2Text = (TextView) findViewById(R.id.tv_day2);
		day3Text = (TextView) findViewById(R.id.tv_day3);
		day4Text = (TextView) findViewById(R.id.tv_day4);
		day5Text = (TextView) findViewById(R.id.tv_day5);
		day6Text = (TextView) findViewById(R.id.tv_day6);

		// The order day1 to day7 matches bit positions 0 to 6 read below.
		dayViews = new TextView[]{day1Text, day2Text, day3Text, day4Text,
				day5Text, day6Text, day7Text};

		day7Text.setOnClickListener(this);
		day6Text.setOnClickListener(this);
		day5Text.setOnClickListener(this);
		day4Text.setOnClickListener(this);
		day3Text.setOnClickListener(this);
		day2Text.setOnClickListener(this);
		day1Text.setOnClickListener(this);

		if(timeSwitchers != null){
			// The stored timer is kept in timeSwitcher so that buildTimeSwitcher can reuse its
			// slot number.
			timeSwitcher = (TimeSwitcher) timeSwitchers.get(index);

			byte hour = timeSwitcher.getHour();
			byte minute = timeSwitcher.getMinute();
			// The day flags come from the low 7 bits of getWeekdayBits(), with bit i meaning day
			// i+1, while hour and minute come from getHour() and getMinute().
			// buildTimeSwitcher writes the fields in the same order, so a change here must match
			// the constructor order there.
			for (int i = 0; i < 7; i++) {
				boolean daySet = ByteUtil.getBit(timeSwitcher.getWeekdayBits(), i);
				if (daySet) {
					// The flags all start false and initViews runs once per creation, so each
					// toggle here simply marks the day as selected.
					if (i == 0) {
						day1Selected = !day1Selected;
					} else if (i == 1) {
						day2Selected = !day2Selected;
					} else if (i == 2) {
						day3Selected = !day3Selected;
					} else if (i == 3) {
						day4Selected = !day4Selected;
					} else if (i == 4) {
						day5Selected = !day5Selected;
					} else if (i == 5) {
						day6Selected = !day6Selected;
					} else if (i == 6) {
						day7Selected = !day7Selected;
					}
					dayViews[i].setTextColor(selectedColor);
				}
			}
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
			// A switchAction of 1 is read as "on"; any other value selects the off button.
			if (timeSwitcher.getSwitchAction() == 1) {
				isOn = true;
				onButton.setChecked(true);
				offButton.setChecked(false);
			} else {
				isOn = false;
				onButton.setChecked(false);
				offButton.setChecked(true);
			}
		}
	}
	
	private void bindNetworkService() {
		Intent intent = new Intent(this, NetworkService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running, so binding does not
		// depend on anything else starting it.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindNetworkService() {
		// The service is told only if serviceMessenger was set by the connection; the binding from
		// onResume is released either way.
		if (serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, 2);
				msg.replyTo = clientMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
			}
		}
		unbindService(serviceConnection);

	}

	private final ServiceConnection serviceConnection = new EditTimeSwitcherServiceConnection(
			this);
	
	/**
	 * Builds the timer to send. The picked time goes through computeForwardTarget, which supplies
	 * the hour and minute to store plus a distance. When distance is 0 the days are encoded as
	 * picked. Otherwise encodeShiftedWeekdays receives the days together with that distance.
	 */
	private TimeSwitcher buildTimeSwitcher(){
		Map<String, ? extends Object> map = TimeSwitchUtil.computeForwardTarget(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		int targetHour = (Integer) map.get("targetHour");
		int targetMinute = (Integer) map.get("targetMinute");
		int distance = (Integer) map.get("distance");
		// This array uses the same day1 to day7 order as dayViews and the bit reads in initViews.
		boolean[] selectedDays = new boolean[]{day1Selected, day2Selected, day3Selected, day4Selected, day5Selected, day6Selected, day7Selected};

		byte weekFlag = 0;
		if(distance == 0){
			//当天的
			weekFlag = TimeSwitchUtil.encodeWeekdays(selectedDays, true);
		}else{
			//按选定周期更新
			weekFlag = TimeSwitchUtil.encodeShiftedWeekdays(selectedDays, distance, true);
		}
		// Type is always 1. Status is 1 for the first action and 0 otherwise, which matches the
		// getSwitchAction() == 1 test in initViews.
		int type = 1;
		int status = 0;
		if(isOn){
			status = 1;
		}
		// The argument order (number, weekday mask, type, status, hour, minute) has to stay
		// matched with the field reads in initViews. The number is the edited timer's own slot,
		// which differs from useNum once the slots have gaps.
		byte number = timeSwitcher != null ? timeSwitcher.getIndex() : (byte)useNum;
		return new TimeSwitcher(number, weekFlag, type, status, (byte)targetHour, (byte)targetMinute);
	}


	/**
	 * 取消按钮回调方法
	 */
	public void cancel(View v){
		// cancel and goBack both close the screen without sending anything.
		finish();
	}

	public void goBack(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_day7:
			day7Selected = !day7Selected;
			day7Text.setTextColor(day7Selected ? selectedColor : unselectedColor);
			break;
		case R.id.tv_day1:
			day1Selected = !day1Selected;
			day1Text.setTextColor(day1Selected ? selectedColor : unselectedColor);
			break;
		case R.id.tv_day2:
			day2Selected = !day2Selected;
			day2Text.setTextColor(day2Selected ? (selectedColor) : (unselectedColor));
			break;
		case R.id.tv_day3:
			day3Selected = !day3Selected;
			day3Text.setTextColor(day3Selected ? (selectedColor) : (unselectedColor));
			break;
		case R.id.tv_day4:
			day4Selected = !day4Selected;
			day4Text.setTextColor(day4Selected ? (selectedColor) : (unselectedColor));
			break;
		case R.id.tv_day5:
			day5Selected = !day5Selected;
			day5Text.setTextColor(day5Selected ? (selectedColor) : (unselectedColor));
			break;
		case R.id.tv_day6:
			day6Selected = !day6Selected;
			day6Text.setTextColor(day6Selected ? (selectedColor) : (unselectedColor));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.edit_time_switch_layout);
		if (intent != null) {
			// Without a "useNum" extra the slot defaults to 1, which gives index 0.
			useNum = intent.getIntExtra("useNum", 1);
			mac = intent.getStringExtra("mac");
			device = DeviceManager.getInstance().findDevice(mac);
			timerType = intent.getStringExtra("timerType");
			addressCode = intent.getStringExtra("addressCode");
			// "Timer" reads the main device's timers. "RFTimer" needs a non-empty address code and
			// reads that RF device's sub-device list. Any other value leaves timeSwitchers null,
			// and save then sends nothing.
			if(timerType != null && "Timer".equals(timerType)){
				timeSwitchers = device.getTimers();
			}else if(timerType != null && "RFTimer".equals(timerType) 
					&& addressCode != null && !"".equals(addressCode)){
				rfDevice = DeviceManager.getInstance().findRFDevice(addressCode);
				timeSwitchers = rfDevice.getSubDevices();
			}
			rfType = intent.getIntExtra("rfType", 0);
			chooseTemperature = intent.getStringExtra("if_choose_temperature");
			index = useNum-1;
		}
		// initViews runs after the extras are read because it uses rfType, timeSwitchers and
		// index.
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The binding made in onResume is released only here, when the activity is destroyed.
		unbindNetworkService();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindNetworkService();
	}

	/**
	 * Sends the timer with message 4114 for a main device or 4167 for an RF device. Before the
	 * service has connected, serviceMessenger is null and the tap does nothing. The screen closes
	 * even if sending fails.
	 */
	public void save(View v) {
		if (serviceMessenger == null) {
			return;
		}
		TimeSwitcher timeSwitcher = buildTimeSwitcher();
		if(timerType != null && "Timer".equals(timerType)){
			// Main-device timers carry only the timer and the MAC. RF timers below also carry the
			// temperature choice and, when non-empty, the address code.
			Bundle bundle = new Bundle();
			bundle.putParcelable("time_switcher", timeSwitcher);
			bundle.putString("mac", mac);
			try {
				serviceMessenger.send( Message.obtain(null, 4114, bundle) );
			} catch (RemoteException e) {
				//related service has crashed
			}
		}else if(timerType != null && "RFTimer".equals(timerType)){
			Bundle bundle = new Bundle();
			bundle.putParcelable("time_switcher", timeSwitcher);
			bundle.putString("mac", mac);
			bundle.putString("if_choose_temperature", chooseTemperature);
			if(addressCode != null && !"".equals(addressCode)){
				bundle.putString("addressCode", addressCode);
			}
			try {
				serviceMessenger.send( Message.obtain(null, 4167, bundle) );
			} catch (RemoteException e) {
				//related service has crashed
			}
		}
		// Reached for every timer type. When the type matched neither branch, nothing was sent.
		finish();
	}
	/**
	 * Besides picking the timer list in onCreate, it chooses the message code in save.
	 */
	private String timerType; // 定时类型 Timer-主设备 RFTimer-RF子设备 
	/**
	 * Set only for "RFTimer". Otherwise it stays null.
	 */
	private RFDevice rfDevice;
	private String addressCode;

}
