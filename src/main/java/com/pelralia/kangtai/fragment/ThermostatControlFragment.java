/*
 * Shows the control screen for an RF thermostat paired with a wifi device: a round device icon in
 * the center, with edit, learn, high and low buttons around it, each handled by its own touch
 * listener. It follows the same flow as the switch screen, with ThermostatServiceConnection
 * setting service after onResume binds and ThermostatControlHandler receiving replies. It keeps no
 * on/off state, so the icon is always drawn in color. Every command carries if_choose_temperature
 * set to "true".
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

import com.pelralia.kangtai.activity.RFDeviceControlActivity;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.util.BitmapUtil;
import com.pelralia.unonu.R;

@SuppressLint("HandlerLeak")
public class ThermostatControlFragment extends Fragment {

	private Activity activity;
	
	// device is wifi device
	private Device device;
	/**
	 * The RF device being controlled; it is replaced when the edit screen returns an edited copy.
	 */
	RFDevice rfDevice;
	private View rootView;
	private ImageView topImage, bottomImage, leftImage, rightImage, centerImage;
	/**
	 * Pixels of each control's drawable, used by the touch listeners for per-pixel hit tests.
	 */
	Bitmap topBitmap,bottomBitmap,leftBitmap,rightBitmap,centerBitmap;
	/**
	 * Written by the touch listeners, each holding the hit result of its control's latest touch.
	 */
	boolean editPressed = false,learnPressed=false,highPressed=false,lowPressed = false,centerPressed = false;
	/**
	 * Set and cleared by ThermostatServiceConnection; while it is null, sendCommand sends nothing.
	 */
	Messenger service;
	/**
	 * Sent as if_choose_temperature with every command from this screen.
	 */
	private String temperatureFlag = "true";
	
	/**
	 * Created with the fragment so that the connect message, every command and the message sent
	 * before unbinding all share one reply address.
	 */
	private final Handler handler = new ThermostatControlHandler(this);
	final Messenger replyMessenger = new Messenger(handler);
	private final ServiceConnection serviceConnection = new ThermostatServiceConnection(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.thermostat_control, container, false);
		initFromActivity();
		return rootView;
	}

	/**
	 * Requires an RFDeviceControlActivity host. The icon is set before bindControls, which reads
	 * centerBitmap from the center view's BitmapDrawable.
	 */
	private void initFromActivity() {
		device = ((RFDeviceControlActivity) activity).wifiDevice;
		rfDevice = ((RFDeviceControlActivity) activity).rfDevice;
		centerImage = (ImageView) rootView.findViewById(R.id.thermostat_control_iv);
		//display bitmap
		showDeviceIcon(rfDevice);
		bindControls();
	}

	/**
	 * Refetches the wifi device from DeviceManager by MAC address and sends it, with the RF
	 * address code and "true" as the temperature flag, under the given command code; nothing is
	 * sent while service is null.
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
		        service.send(msg);
		    } catch (RemoteException e) {
		    }
		}
	}

	/**
	 * Rounds the image with a radius of half its width, so a 100 pixel wide image gets a 50 pixel
	 * radius; no grey variant exists here.
	 */
	private void showDeviceIcon(RFDevice rfDevice) {
		//display image
		Bitmap loadBitmap = BitmapUtil.loadBitmap(getActivity(), rfDevice.getImageName());
		Bitmap roundedBitmap = BitmapUtil.toRoundedCorners(loadBitmap, loadBitmap.getWidth()/2);
		centerImage.setImageBitmap(roundedBitmap);
	}
	
	/**
	 * The side controls' images must be StateListDrawables whose current state is a
	 * BitmapDrawable, and the center image must be a BitmapDrawable, or the casts throw.
	 */
	private void bindControls() {
		topImage = (ImageView) rootView.findViewById(R.id.thermostat_control_top_iv);
		bottomImage = (ImageView) rootView.findViewById(R.id.thermostat_control_bottom_iv);
		leftImage = (ImageView) rootView.findViewById(R.id.thermostat_control_left_iv);
		rightImage = (ImageView) rootView.findViewById(R.id.thermostat_control_right_iv);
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
		//set listener to all the control view
		centerImage.setOnTouchListener(new ThermostatCenterTouchListener(this));
		topImage.setOnTouchListener(new ThermostatEditTouchListener(this));
		bottomImage.setOnTouchListener(new ThermostatLearnTouchListener(this));
		// The left image sends the high command and the right image the low command.
		leftImage.setOnTouchListener(new ThermostatHighTouchListener(this));
		rightImage.setOnTouchListener(new ThermostatLowTouchListener(this));
	}

	/**
	 * The Messenger arrives asynchronously in ThermostatServiceConnection after this bind.
	 */
	private void bindNetworkService() {
		Intent serviceIntent = new Intent(getActivity(), NetworkService.class);
		getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Sends message code 2 with the reply address before unbinding, but only if the connection was
	 * made.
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

	public void goBack(View v) {
		getActivity().finish();
	}

	/**
	 * For request code 3 with RESULT_OK and an rfdevice extra, it replaces rfDevice, redraws the
	 * icon, refreshes centerBitmap for hit tests and sets a non-empty name as the activity title;
	 * any other result changes nothing.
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
	 * Unbinds before the superclass call, while getActivity() is still available.
	 */
	@Override
	public void onDestroy() {
		unbindNetworkService();
		super.onDestroy();
	}
	
	/**
	 * Binds on every resume; commands work only once the connect callback has set service.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bindNetworkService();
	}
}
