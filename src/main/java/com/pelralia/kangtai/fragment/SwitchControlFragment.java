/*
 * Shows the control screen for an RF switch paired with a wifi device: a round device icon in the
 * center, with edit, learn, on and off buttons around it. Each button has its own touch listener
 * that reads this fragment's package-private bitmaps and flags and calls back into it.
 * onCreateView takes both devices from the hosting RFDeviceControlActivity, draws the icon grey or
 * in color from a saved on/off flag, and wires the listeners. Commands reach NetworkService
 * through the Messenger that SwitchServiceConnection stores in service after onResume binds, and
 * replies return through replyMessenger to SwitchControlHandler.
 */
package com.pelralia.kangtai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.kangtai.activity.RFDeviceControlActivity;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.domain.RFDeviceRegistry;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.unonu.R;

@SuppressLint("HandlerLeak")
public class SwitchControlFragment extends Fragment {

	private Activity activity;
	
	// device is wifi device
	private Device device;
	/**
	 * The RF device being controlled; its device name keys the saved on/off flag, and it is
	 * replaced by the returned copy when the edit screen finishes with RESULT_OK.
	 */
	RFDevice rfDevice;
	private View rootView;
	private ImageView topImage, bottomImage, centerImage;
	ImageView leftImage, rightImage;
	TextView leftLabel,rightLabel;
	/**
	 * Pixels of each control's drawable, read by the touch listeners to tell a touch on the drawn
	 * shape from a touch on its empty area.
	 */
	Bitmap topBitmap,bottomBitmap,leftBitmap,rightBitmap,centerBitmap;
	/**
	 * Written by the touch listeners on every in-bounds event, so each holds the hit result of its
	 * control's latest touch.
	 */
	boolean editPressed = false,learnPressed=false,onPressed=false,offPressed = false,centerPressed = false;
	//if it is pressed on or off
	private boolean isOn;
	/**
	 * Set by SwitchServiceConnection when the bind completes and cleared on disconnect; while it
	 * is null, sendCommand sends nothing.
	 */
	Messenger service;
	/**
	 * Sent with every command as if_choose_temperature; this screen always sends "false", the
	 * thermostat screen "true".
	 */
	private String temperatureFlag = "false";
	
	/**
	 * Created with the fragment so that the connect message, every command and the message sent
	 * before unbinding all carry the same reply address.
	 */
	private final Handler handler = new SwitchControlHandler(this);
	final Messenger replyMessenger = new Messenger(handler);
	private final ServiceConnection serviceConnection = new SwitchServiceConnection(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.switch_control, container, false);
		// Must run after inflation, since it looks up views in rootView.
		initFromActivity();
		return rootView;
	}

	/**
	 * Requires the host to be an RFDeviceControlActivity, or the casts throw. The icon is shown
	 * before bindControls because bindControls takes centerBitmap from the center view's drawable,
	 * which setImageBitmap has just made a BitmapDrawable.
	 */
	private void initFromActivity() {
		device = ((RFDeviceControlActivity) activity).wifiDevice;
		rfDevice = ((RFDeviceControlActivity) activity).rfDevice;
		RFDeviceRegistry.getInstance().addRFDevice(rfDevice);
		//Distinguish the device if is on or off
		isOn = Preferences.readFlag(getActivity(), rfDevice.getDeviceName());
		centerImage = (ImageView) rootView.findViewById(R.id.switch_control_iv);
		//display bitmap
		showDeviceIcon(rfDevice);
		bindControls();
	}

	/**
	 * Looks the wifi device up again in DeviceManager by its MAC address and packs it, with the RF
	 * address code and the temperature flag, into a Message whose what is the command code. If
	 * service is still null, for example on a press right after resume, nothing is sent.
	 */
	void sendCommand(int command) {
		//Get the correct device by the mac address  
		device = DeviceManager.getInstance().findDevice(device.getMacAddress());
		if(service != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("item", device);
			bundle.putString("addressCode", rfDevice.getAddressCode());
			bundle.putString("if_choose_temperature", temperatureFlag);
			Message msg = Message.obtain(null, command, bundle);
		    msg.replyTo = replyMessenger;
		    try {
		        // A RemoteException is caught and the command is dropped without retry.
		        service.send(msg);
		    } catch (RemoteException e) {
		    }
		}
	}

	/**
	 * Greys the image when the saved flag for the device name is false, then rounds it with a
	 * radius of half its width; a 120 pixel wide image gets a 60 pixel radius, which turns a
	 * square image into a circle. The on and off listeners call this again after writing the flag,
	 * so the icon follows the new state.
	 */
	void showDeviceIcon(RFDevice rfDevice) {
		//display image
		Bitmap loadBitmap = BitmapUtil.loadBitmap(getActivity(), rfDevice.getImageName());
		//if it is off show gray bitmap
		if(!Preferences.readFlag(getActivity(), rfDevice.getDeviceName())){
			loadBitmap = BitmapUtil.toGrayscale(loadBitmap);
		}
		Bitmap roundedBitmap = BitmapUtil.toRoundedCorners(loadBitmap, loadBitmap.getWidth()/2);
		centerImage.setImageBitmap(roundedBitmap);
	}
	
	/**
	 * The casts require each side control's image to be a StateListDrawable whose current state is
	 * a BitmapDrawable, and the center image to be a BitmapDrawable.
	 */
	private void bindControls() {
		topImage = (ImageView) rootView.findViewById(R.id.switch_control_top_iv);
		bottomImage = (ImageView) rootView.findViewById(R.id.switch_control_bottom_iv);
		leftImage = (ImageView) rootView.findViewById(R.id.switch_control_left_iv);
		rightImage = (ImageView) rootView.findViewById(R.id.switch_control_right_iv);
		leftLabel = (TextView) rootView.findViewById(R.id.switch_control_left_tv);
		rightLabel = (TextView) rootView.findViewById(R.id.switch_control_right_tv);
		//Bitmaps of the current drawables, used to hit test touches by pixel
		topBitmap = ((BitmapDrawable) 
				((StateListDrawable) topImage.getDrawable()).getCurrent()).getBitmap();
		bottomBitmap = ((BitmapDrawable) 
				((StateListDrawable) bottomImage.getDrawable()).getCurrent()).getBitmap();
		leftBitmap = ((BitmapDrawable) 
				((StateListDrawable) leftImage.getDrawable()).getCurrent()).getBitmap();
		rightBitmap = ((BitmapDrawable) 
				((StateListDrawable) rightImage.getDrawable()).getCurrent()).getBitmap();
		centerBitmap = ((BitmapDrawable) 
				centerImage.getDrawable()).getBitmap();
		//Distinguish the device if is on or off
		if(isOn){
			// When on, the left (on) button is shown selected and the right (off) button normal,
			// with the label colors swapped to match; the else branch mirrors this, and both match
			// what the on and off listeners set.
			rightImage.setImageResource(R.drawable.right_circle_normal);
			leftImage.setImageResource(R.drawable.left_circle_seleted);
			rightLabel.setTextColor(getResources().getColor(R.color.main_color));
			leftLabel.setTextColor(getResources().getColor(R.color.rf_control_btn_color));
		}else{
			rightImage.setImageResource(R.drawable.right_circle_seleted);
			leftImage.setImageResource(R.drawable.left_circle_normal);
			rightLabel.setTextColor(getResources().getColor(R.color.rf_control_btn_color));
			leftLabel.setTextColor(getResources().getColor(R.color.main_color)); 
		}
		//set listener to all the control view
		centerImage.setOnTouchListener(new SwitchCenterTouchListener(this));
		topImage.setOnTouchListener(new SwitchEditTouchListener(this));
		bottomImage.setOnTouchListener(new SwitchLearnTouchListener(this));
		leftImage.setOnTouchListener(new SwitchOnTouchListener(this));
		rightImage.setOnTouchListener(new SwitchOffTouchListener(this));
	}

	/**
	 * BIND_AUTO_CREATE starts NetworkService if needed; the Messenger arrives later,
	 * asynchronously, in SwitchServiceConnection.onServiceConnected.
	 */
	private void bindNetworkService() {
		Intent serviceIntent = new Intent(getActivity(), NetworkService.class);
		getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Sends message code 2 with the reply address while the Messenger is still usable, then
	 * unbinds; if the bind never completed, only the unbind runs.
	 */
	private void unbindNetworkService() {
		if(service != null) {
			try {
				Message msg = Message.obtain(null, 2);
		        msg.replyTo = replyMessenger;
		        service.send(msg);
			} catch (RemoteException e) {
			}
		}
		getActivity().unbindService(serviceConnection);
	}

	/**
	 * Finishes the host activity; the View parameter gives it a click handler signature.
	 */
	public void goBack(View v) {
		getActivity().finish();
	}

	/**
	 * Handles request code 3, which the edit listener uses to open EditRFDeviceActivity. On
	 * RESULT_OK with an rfdevice extra, it replaces rfDevice, redraws the rounded icon, points
	 * centerBitmap at it so center hit tests use the new image, and shows a non-empty name as the
	 * activity title. A null intent, another request code, a cancel or a missing extra leaves
	 * everything unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			switch (requestCode) {
			case 3:
				if (resultCode ==  getActivity().RESULT_OK) {
					rfDevice = intent.getParcelableExtra("rfdevice");
					if(rfDevice!=null){
						Bitmap loadBitmap = BitmapUtil.loadBitmap(getActivity(), rfDevice.getImageName());
						Bitmap roundedBitmap = BitmapUtil.toRoundedCorners(loadBitmap, loadBitmap.getWidth()/2);
						centerImage.setImageBitmap(roundedBitmap);
						centerBitmap = roundedBitmap;
						if(rfDevice.getDeviceName()!=null&&!"".equals(rfDevice.getDeviceName())){
							((RFDeviceControlActivity) activity).titleText.setText(rfDevice.getDeviceName());
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * unbindNetworkService calls getActivity(), so it runs before the superclass call, while the
	 * fragment is still attached.
	 */
	@Override
	public void onDestroy() {
		unbindNetworkService();
		super.onDestroy();
	}
	
	/**
	 * Binds on every resume; service becomes usable only after the asynchronous connect callback.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bindNetworkService();
	}
}
