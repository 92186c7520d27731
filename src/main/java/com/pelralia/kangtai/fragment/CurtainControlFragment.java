/*
 * Shows an RF device's picture with four image buttons around it, and turns taps on those buttons
 * into commands for NetworkService, sent through a Messenger. onCreateView inflates the layout,
 * takes the Wi-Fi and RF device objects from the host RFDeviceControlActivity, draws the icon, and
 * captures one bitmap per button for pixel hit tests. The Curtain touch listeners share this
 * fragment's package-private fields: they read the bitmaps, set the pressed flags, and call
 * sendCommand or start the edit screen with request code 3. CurtainServiceConnection fills
 * serviceMessenger once onResume has bound the service; onDestroy sends what 2 and then unbinds.
 */
package com.pelralia.kangtai.fragment;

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

public class CurtainControlFragment extends Fragment {

	private Activity activity;
	
	private View rootView;
	private ImageView curtainImage;
	private ImageView topImage;
	private ImageView bottomImage;
	private ImageView leftImage;
	private ImageView rightImage;
	
	/**
	 * Replaced in onActivityResult after an edit, so later commands carry the edited device's
	 * address code.
	 */
	RFDevice rfDevice;
	private Device device;
	/**
	 * Bitmaps the listeners use for hit tests; a pixel value of 0 is treated as outside the
	 * button.
	 */
	Bitmap topBitmap, bottomBitmap, leftBitmap, rightBitmap, controlBitmap;
	/**
	 * Written by the listeners on each touch inside a bitmap's bounds; nothing here reads them
	 * back.
	 */
	boolean topPressed = false, bottomPressed = false,leftPressed = false, rightPressed = false, imagePressed = false;
	
	/**
	 * Never reassigned in this class, so each command carries "false" under if_choose_temperature.
	 */
	private String temperatureChoice = "false";
	/**
	 * Set by CurtainServiceConnection.onServiceConnected and cleared to null on disconnect;
	 * commands are dropped while it is null.
	 */
	Messenger serviceMessenger;
	
	private final Handler messageHandler = new CurtainHandler(this);
	/**
	 * Attached as replyTo to every message this fragment and its connection send, so replies land
	 * in CurtainHandler.
	 */
	final Messenger replyMessenger = new Messenger(messageHandler);
	private final ServiceConnection serviceConnection = new CurtainServiceConnection(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.curtain_control, container, false);		
		initViews();
		return rootView;
	}
	
	private void initViews() {
		// The host must be RFDeviceControlActivity; any other activity makes these casts throw
		// ClassCastException.
		device = ((RFDeviceControlActivity)activity).wifiDevice;
		rfDevice = ((RFDeviceControlActivity)activity).rfDevice;
		curtainImage = (ImageView) rootView.findViewById(R.id.curtain_control_iv);	
		// Must come before initTouchListeners, which takes controlBitmap from the drawable this
		// call installs.
		showDeviceIcon(rfDevice);
		initTouchListeners();
	}
	
	void sendCommand(int what) {
		// Fetched again by MAC address on every send, so the bundle holds DeviceManager's current
		// instance for that address.
		device = DeviceManager.getInstance().findDevice(device
				.getMacAddress());
		if (serviceMessenger != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("item", device);
			bundle.putString("addressCode", rfDevice.getAddressCode());
			bundle.putString("if_choose_temperature", temperatureChoice);
			// The Bundle is attached as Message.obj; what is the caller's code, which the
			// listeners set to 4119, 4120 or 4121.
			Message msg = Message.obtain(null, what, bundle);
			msg.replyTo = replyMessenger;
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}
	
	//Show the picture of the device as a rounded icon
	private void showDeviceIcon(RFDevice rfDevice){
	     Bitmap bitmapSrc = BitmapUtil.loadBitmap(getActivity(), rfDevice.getImageName());
	     // Half the source width goes in as the corner value; a 150 px wide image gives 75 by
	     // integer division.
	     int roundPx = bitmapSrc.getWidth()/2;
	     Bitmap bitmap = BitmapUtil.toRoundedCorners(bitmapSrc,roundPx);
	     curtainImage.setImageBitmap(bitmap);
	}
	
	private void initTouchListeners() {
	     topImage = (ImageView)rootView.findViewById(R.id.curtain_control_top_iv);
	     bottomImage = (ImageView)rootView.findViewById(R.id.curtain_control_bottom_iv);
	     leftImage = (ImageView)rootView.findViewById(R.id.curtain_control_left_iv);
	     rightImage = (ImageView)rootView.findViewById(R.id.curtain_control_right_iv); 
		 StateListDrawable stateListDrawable = (StateListDrawable)topImage.getDrawable();
         // Only the drawable for the current state is captured, so later state changes do not swap
         // the hit-test bitmaps.
         BitmapDrawable bitmapDrawable = (BitmapDrawable)stateListDrawable.getCurrent();
	     topBitmap = bitmapDrawable.getBitmap();
		 stateListDrawable = (StateListDrawable)bottomImage.getDrawable();
         bitmapDrawable = (BitmapDrawable)stateListDrawable.getCurrent();
	     bottomBitmap = bitmapDrawable.getBitmap();
		 stateListDrawable = (StateListDrawable)leftImage.getDrawable();
         bitmapDrawable = (BitmapDrawable)stateListDrawable.getCurrent();
	     leftBitmap = bitmapDrawable.getBitmap();
		 stateListDrawable = (StateListDrawable)rightImage.getDrawable();
         bitmapDrawable = (BitmapDrawable)stateListDrawable.getCurrent();
	     rightBitmap = bitmapDrawable.getBitmap();
	     // This works because setImageBitmap in showDeviceIcon replaced the layout drawable with a
	     // BitmapDrawable.
	     bitmapDrawable = (BitmapDrawable)curtainImage.getDrawable();
	     controlBitmap = bitmapDrawable.getBitmap();
		 curtainImage.setOnTouchListener(new CurtainImageTouchListener(this));
		 topImage.setOnTouchListener(new CurtainEditTouchListener(this));
		 bottomImage.setOnTouchListener(new CurtainLearnTouchListener(this));
		 // Left sends 4120 and right sends 4121; top opens the editor and bottom sends 4119.
		 leftImage.setOnTouchListener(new CurtainUpTouchListener(this));
		 rightImage.setOnTouchListener(new CurtainDownTouchListener(this));
	}

	private void bindNetworkService() {
		getActivity().bindService(new Intent(getActivity(), NetworkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindNetworkService() {
		if (serviceMessenger != null) {
			try {
				// Sent while the binding still holds, because unbindService runs only after it.
				Message msg = Message.obtain(null, 2);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {

			}
		}
		// Throws IllegalArgumentException if the connection was never bound, so this relies on
		// onResume having run.
		getActivity().unbindService(serviceConnection);
	}
	
	public void goBack(View view) {
		// Ignores its View argument and closes the whole host activity.
		getActivity().finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent skips all handling, whatever its request code.
		if(data != null){
			switch(requestCode){
			case 3:
				if(Activity.RESULT_OK == resultCode){
			    	// Read under the key "rfdevice"; if the extra is absent, the refresh below is
			    	// skipped.
			    	rfDevice = data.getParcelableExtra("rfdevice");
			    	if(rfDevice != null){
			    		//修改成功，刷新控制界面
			    		Bitmap bitmapSrc = BitmapUtil.loadBitmap(getActivity(), rfDevice.getImageName());		    		
					    int roundPx = bitmapSrc.getWidth()/2;
					    Bitmap bitmap = BitmapUtil.toRoundedCorners(bitmapSrc,roundPx);
					    curtainImage.setImageBitmap(bitmap);
					    // Keeps the centre hit test in step with the newly drawn icon.
					    controlBitmap = bitmap;
					    // A null or empty name leaves the activity title as it was.
					    if(rfDevice.getDeviceName() != null && !"".equals(rfDevice.getDeviceName())){
					    	((RFDeviceControlActivity)activity).titleText.setText(rfDevice.getDeviceName());
					    }
			    	}
			    }
			break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE starts the service if needed; the connection is bound again on each
		// resume.
		bindNetworkService();
	}
	
	@Override
	public void onDestroy() {
		// Runs before super.onDestroy, while getActivity still returns the host for unbindService.
		unbindNetworkService();
		super.onDestroy();
	}
}
