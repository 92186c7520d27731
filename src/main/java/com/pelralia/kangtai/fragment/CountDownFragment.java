/*
 * Shows a device's countdown as hours, a blinking colon and minutes with an on/off label, and
 * talks to NetworkService through Messengers. onResume binds the service, and the connection
 * registers replyMessenger and posts status queries: message 4096 leads to queryCountDownStatus,
 * which sends 4166 with the MAC. A Timer repeats that query every 30 s. Handler message 12296
 * makes updateCountDownView reread the device from DeviceManager and redraw. onAddClicked opens
 * AddCountDownActivity when no countdown exists, or shows a dialog whose confirm sends 4163;
 * onStop deregisters and unbinds, and onDestroy stops the Timer and the blink loop.
 */
package com.pelralia.kangtai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.kangtai.activity.AddCountDownActivity;
import com.pelralia.kangtai.activity.DeviceControlActivity;
import com.pelralia.kangtai.adapter.CountDownAdapter;
import com.pelralia.kangtai.domain.CountDown;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.unonu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CountDownFragment extends Fragment {

	private View rootView;
	private Device device;
	/**
	 * Set in onCreateView and cast to DeviceControlActivity here and in the message handler, which
	 * is why it is package-visible.
	 */
	Activity activity;
	/**
	 * Runs CountDownTimerTask every 30 s on the Timer's own thread; cancelled in onDestroy.
	 */
	private Timer refreshTimer;	
	private TextView pointText;
	private TextView minuteText;
	private TextView hourText;
	private LinearLayout countDownLayout;
	private TextView statusText;
	private CountDownAdapter countDownAdapter;
	private boolean firstConnect=true;
	/**
	 * Last result of resolveCountDownState: -1 until resolved, 1 with no countdowns, 2 with some.
	 */
	private int countDownState=-1;
	/**
	 * Set by CountDownServiceConnection when the service binds and cleared on disconnect.
	 */
	Messenger serviceMessenger;
	
	/**
	 * Bound to the looper of the thread that creates the fragment, so blink toggles run there.
	 */
	Handler blinkHandler = new CountDownBlinkHandler(this);
	
	/**
	 * Flips the colon only between VISIBLE and GONE. An INVISIBLE colon, as hideCountDownViews
	 * leaves it, stays invisible, so the blink pauses while the countdown is hidden.
	 */
	final void toggleBlink() {
		if (pointText.getVisibility() == View.VISIBLE) {
			pointText.setVisibility(View.GONE);
		} else if (pointText.getVisibility() == View.GONE) {
			pointText.setVisibility(View.VISIBLE);
		}
	}
	
	private DialogInterface.OnClickListener dialogListener = new CountDownDialogListener(this);
	
	private final ServiceConnection serviceConnection = new CountDownServiceConnection(this);
	
	final CountDownMessageHandler handler = new CountDownMessageHandler(this);
	
	/**
	 * Replies reach handler through this Messenger, sent as replyTo on registration (message 1)
	 * and deregistration (message 2).
	 */
	final Messenger replyMessenger = new Messenger(handler);
	
	/**
	 * 
	 * 初始化view
	 */
	private void initViews() {
		// The device comes from the host activity, so this fragment must sit in a
		// DeviceControlActivity.
		device = ((DeviceControlActivity)activity).device;
		pointText = (TextView) rootView.findViewById(R.id.countdown_point);
		minuteText = (TextView)rootView.findViewById(R.id.one_countdown_min);
		hourText = (TextView) rootView.findViewById(R.id.one_countdown_hour);
		countDownLayout = (LinearLayout) rootView.findViewById(R.id.one_countdown_linout);
		statusText = (TextView) rootView.findViewById(R.id.one_countdown_status);

	}
	
	/**
	 * 
	 * 确认对话框后向service发送倒计时命令
	 */
	final void requestCountDowns() {
		Device found = DeviceManager.getInstance().findDevice(device.getMacAddress());
		// Message 4163 is sent only when a countdown exists, then the status is polled after 0.5 s
		// and 1.5 s. A device that DeviceManager no longer holds stays the held one, and nothing
		// is sent.
		device = found != null ? found : device;
		ArrayList<CountDown> countDowns = found != null ? (ArrayList<CountDown>) device.getCountDowns() : null;
		if(countDowns != null && !countDowns.isEmpty()) {	
			Bundle bundle = new Bundle();
			bundle.putString("mac", device.getMacAddress());		
			try {
				serviceMessenger.send(Message.obtain(null, 4163, bundle));
				
				// Each 4096 reaches queryCountDownStatus through the handler, which sends 4166
				// with the MAC.
				handler.sendEmptyMessageDelayed(4096, 500);
				handler.sendEmptyMessageDelayed(4096, 1500);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * 
	 * 显示count_down view
	 */
	private void showCountDownViews() {
		countDownLayout.setVisibility(View.VISIBLE);
		hourText.setVisibility(View.VISIBLE);
		pointText.setVisibility(View.VISIBLE);
		minuteText.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		// The colon text is restored here because hideCountDownViews blanks it.
		pointText.setText(":");
	}
	
	/**
	 * 
	 * 隐藏count_down view
	 */
	private void hideCountDownViews() {
		// INVISIBLE rather than GONE keeps the space these views take in the layout.
		countDownLayout.setVisibility(View.INVISIBLE);
		hourText.setVisibility(View.INVISIBLE);
		pointText.setVisibility(View.INVISIBLE);
		minuteText.setVisibility(View.INVISIBLE);
		statusText.setVisibility(View.INVISIBLE);
		pointText.setText("");
	}
	
	/**
	 * 
	 * 更新view数据
	 */
	final void updateCountDownView() {
		// A device that DeviceManager no longer holds stays the held one, so later calls still
		// have its MAC.
		Device found = DeviceManager.getInstance().findDevice(device.getMacAddress());
		if(found != null) {
			device = found;
			List<CountDown> countDowns = (List<CountDown>) device.getCountDowns();
			// An empty list hides the digits and sets the activity's add button. A non-empty list
			// sets the delete button and draws the countdown.
			if(countDowns.size() == 0) {
				hideCountDownViews();
				((DeviceControlActivity)getActivity()).setAddButtonBackground();
			} else if(countDowns.size() > 0) {
				((DeviceControlActivity)getActivity()).setDeleteButtonBackground();
				showCountDownViews();
				// Only the first countdown is displayed; any further entries are ignored.
				CountDown curCountDown = countDowns.get(0);
				int remainSeconds = (int) curCountDown.getDuration();        //读出的剩余时间(秒)
				// The minutes are rounded up and carried into the hours, for example 3725 s gives
				// 1 h and 3 min, and 3599 s gives 1 h and 0 min.
				int minute = ((remainSeconds+59)/60)%60;        //由读出的剩余秒数计算得出的分钟
				int hour = (remainSeconds+59)/3600;        //由读出的剩余秒数计算得出的小时
				// Both fields are zero-padded to two digits, e.g. hour 5 gives "05" and hour 12
				// gives "12".
				if(hour==0)
					hourText.setText("00");
				else{
					if(hour>=0&&hour<=9)
						hourText.setText("0"+hour);
					else
						hourText.setText(hour+"");
				}
				if(minute>=0&&minute<=9)
					minuteText.setText("0"+minute);
				else
					minuteText.setText(minute+"");
				String[] array = getResources().getStringArray(R.array.switch_state);
				// A switchAction of 1 selects the first switch_state label, any other value the second.
				if(curCountDown.getSwitchAction() == 1) {
					statusText.setText(array[0]);
				} else {
					statusText.setText(array[1]);
				}
			}
		}
	}
	
	private void bindNetworkService() {
		// BIND_AUTO_CREATE starts NetworkService if it is not running; the connection callback
		// comes later on the main thread.
		activity.bindService(new Intent(activity, NetworkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindNetworkService() {
		// Message 2 deregisters only if a connection exists; unbindService runs regardless,
		// pairing the bind made in onResume.
		if(serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, 2);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {}
		}
		activity.unbindService(serviceConnection);
	}
	
	/**
	 * Does nothing until the service is connected; called from the handler and from the 30 s Timer
	 * thread.
	 */
	final void queryCountDownStatus() {
		if(serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, 4166, device.getMacAddress());
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}
	
	/**
	 * 
	 * 添加定时
	 */
	public void onAddClicked() {
		Device found = DeviceManager.getInstance().findDevice(device.getMacAddress());
		if(found != null) {
			device = found;
			List<CountDown> countDowns = (List<CountDown>) device.getCountDowns();		
			// With no countdown yet, AddCountDownActivity opens with request code 3. Without an
			// adapter, slot 1 is passed as useNum.
			if(countDowns != null && countDowns.size() == 0) {
				Intent intent = new Intent(activity, AddCountDownActivity.class);
				intent.putExtra("mac", device.getMacAddress());
				if(countDownAdapter != null) {
					int currCount = countDownAdapter.getUsedCount();
					// The limit is one countdown: a used count of 1 or more shows the limit toast
					// and opens nothing.
					if(currCount >= 1) {
						Toast.makeText(activity, getResources().getString(R.string.count_down_limit_notify), Toast.LENGTH_LONG).show();
						return;
					} else {
						intent.putExtra("useNum", countDownAdapter.nextFreeId());
					}
				} else {
					intent.putExtra("useNum", 1);
				}
				startActivityForResult(intent, 3);
			} else if(countDowns != null && countDowns.size() > 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();		
				alertDialog.setTitle(getResources().getString(R.string.kindli_reminder));
				alertDialog.setMessage(getResources().getString(R.string.delete_notify2));
				alertDialog.setButton(getResources().getString(R.string.confirm), dialogListener);
				alertDialog.setButton2(getResources().getString(R.string.cancel), dialogListener);
				alertDialog.show();
			}
		}
	}
	
	/**
	 * 
	 * 解析countDown状态
	 * 1:无count
	 * 2:有count
	 */
	public int resolveCountDownState() {
		// Starts at 1, so a device unknown to DeviceManager reads as having no countdown.
		int state = 1;
		Device found = DeviceManager.getInstance().findDevice(device.getMacAddress());
		if(found != null) {
			device = found;
			List<CountDown> countDowns = (List<CountDown>) device.getCountDowns();
			if(countDowns != null && countDowns.size() == 0) {
				countDownState = 1;
				state = countDownState;
			} else if(countDowns != null && countDowns.size() > 0) {
				countDownState = 2;
				state = countDownState;
			} else {
				state = countDownState;
			}
		}
		return state;
	} 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.count_down, container, false);
		initViews();
		refreshTimer = new Timer();
		// The first timed query runs 30 s after creation and then every 30 s; the service
		// connection posts the earlier ones.
		refreshTimer.scheduleAtFixedRate(new CountDownTimerTask(this), 30000L, 30000L);
		// Starts the blink loop that CountDownBlinkHandler keeps going every 500 ms.
		blinkHandler.sendEmptyMessageDelayed(4097, 500);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		// Ends the colon's blink loop that onCreateView started.
		blinkHandler.removeMessages(4097);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binds on every resume; onStop deregisters and unbinds.
		bindNetworkService();
	}
	
	@Override
	public void onStop() {
		unbindNetworkService();
		super.onStop();
	}
}
