/*
 * Shows an RF device's picture in the centre with four image buttons around it, and turns taps on
 * those buttons into commands sent to NetworkService through a Messenger. onCreateView inflates
 * the layout, takes the Wi-Fi and RF device objects from the host RFDeviceControlActivity, draws
 * the icon, then captures one bitmap per button for pixel hit tests. The Bulb touch listeners
 * share this fragment's package-private fields: they read the bitmaps, set the pressed flags, and
 * either call sendCommand or start the edit screen with request code 3. onResume binds the
 * service, and onDestroy sends a message with what 2 and then unbinds.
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

public class BulbControlFragment extends Fragment {

	private Activity activity;
	
	private View rootView;
	private ImageView bulbImage;
	private ImageView topImage;
	private ImageView bottomImage;
	private ImageView leftImage;
	private ImageView rightImage;
	
	/**
	 * Package-private so the listeners can read it; onActivityResult replaces it after an edit,
	 * which changes the address code that later commands carry.
	 */
	RFDevice rfDevice;
	private Device device;
	/**
	 * Bitmaps the listeners hit-test against; touch coordinates index them directly, and a pixel
	 * value of 0 counts as outside the button.
	 */
	Bitmap topBitmap, bottomBitmap, leftBitmap, rightBitmap, controlBitmap;
	/**
	 * Written by the listeners on each touch inside a bitmap's bounds; nothing in this class reads
	 * them back.
	 */
	boolean topPressed = false, bottomPressed = false,leftPressed = false, rightPressed = false, imagePressed = false;
	
	/**
	 * Never reassigned in this class, so every command carries the string "false" under
	 * if_choose_temperature.
	 */
	private String temperatureChoice = "false";
	/**
	 * Stays null until it is assigned from outside this class; while it is null, sendCommand sends
	 * nothing and unbindNetworkService skips its message.
	 */
	Messenger serviceMessenger;
	
	private final Handler messageHandler = new BulbHandler(this);
	/**
	 * Set as replyTo on every message this fragment sends, so the service's answers go to
	 * messageHandler.
	 */
	final Messenger replyMessenger = new Messenger(messageHandler);
	private final ServiceConnection serviceConnection = new BulbServiceConnection(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for the casts to RFDeviceControlActivity; the host must be that class, or initViews
		// and onActivityResult throw ClassCastException.
		activity = getActivity();
		rootView = inflater.inflate(R.layout.bulb_control, container, false);		
		initViews();
		return rootView;
	}
	
	private void initViews() {
		// The device objects come from public fields of the host activity.
		device = ((RFDeviceControlActivity)activity).wifiDevice;
		rfDevice = ((RFDeviceControlActivity)activity).rfDevice;
		bulbImage = (ImageView) rootView.findViewById(R.id.bulb_control_iv);	
		// This must run before initTouchListeners, because the centre hit-test bitmap is taken
		// from whatever bulbImage shows at that moment.
		showDeviceIcon(rfDevice);
		initTouchListeners();
	}
	
	void sendCommand(int what) {
		// Looks the Wi-Fi device up again by MAC address on every call, so the bundle carries
		// DeviceManager's current object rather than the one read at start.
		device = DeviceManager.getInstance().findDevice(device
				.getMacAddress());
		if (serviceMessenger != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("item", device);
			bundle.putString("addressCode", rfDevice.getAddressCode());
			bundle.putString("if_choose_temperature", temperatureChoice);
			// The bundle travels as Message.obj, not as the message data; what is the caller's
			// command code, such as 4119 from the learn button.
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
	     // Half the width is passed as the corner value, so a 200 px wide image gives 100.
	     int roundPx = bitmapSrc.getWidth()/2;
	     Bitmap bitmap = BitmapUtil.toRoundedCorners(bitmapSrc,roundPx);
	     bulbImage.setImageBitmap(bitmap);
	}
	
	private void initTouchListeners() {
	     topImage = (ImageView)rootView.findViewById(R.id.bulb_control_top_iv);
	     bottomImage = (ImageView)rootView.findViewById(R.id.bulb_control_bottom_iv);
	     leftImage = (ImageView)rootView.findViewById(R.id.bulb_control_left_iv);
	     rightImage = (ImageView)rootView.findViewById(R.id.bulb_control_right_iv); 
		 // getCurrent returns the drawable for the button's state at this moment, so each hit-test
		 // bitmap is captured once here and is not refreshed when the state changes.
		 StateListDrawable stateListDrawable = (StateListDrawable)topImage.getDrawable();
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
	     // setImageBitmap in showDeviceIcon left a BitmapDrawable here, which is what makes this
	     // cast succeed.
	     bitmapDrawable = (BitmapDrawable)bulbImage.getDrawable();
	     controlBitmap = bitmapDrawable.getBitmap();
		 bulbImage.setOnTouchListener(new BulbImageTouchListener(this));
		 topImage.setOnTouchListener(new BulbEditTouchListener(this));
		 bottomImage.setOnTouchListener(new BulbLearnTouchListener(this));
		 // The left button sends 4120 and the right button sends 4121; the top button opens the
		 // edit screen and the bottom button sends 4119.
		 leftImage.setOnTouchListener(new BulbOnTouchListener(this));
		 rightImage.setOnTouchListener(new BulbOffTouchListener(this));
	}

	private void bindNetworkService() {
		getActivity().bindService(new Intent(getActivity(), NetworkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindNetworkService() {
		if (serviceMessenger != null) {
			try {
				// Sent while the binding is still held, since unbindService comes after it.
				Message msg = Message.obtain(null, 2);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {

			}
		}
		// unbindService throws IllegalArgumentException for a connection that was never bound, so
		// onResume must have run before onDestroy.
		getActivity().unbindService(serviceConnection);
	}
	
	public void goBack(View view) {
		// The View argument is ignored; the whole host activity is finished.
		getActivity().finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with a non-null Intent are handled; request code 3 is the one the edit
		// listener passes to startActivityForResult.
		if(data != null){
			switch(requestCode){
			case 3:
				if(Activity.RESULT_OK == resultCode){
			    	// Read under the key "rfdevice"; from here on, sendCommand and the edit
			    	// listener use the replaced object.
			    	rfDevice = data.getParcelableExtra("rfdevice");
			    	if(rfDevice != null){
			    		Bitmap bitmapSrc = BitmapUtil.loadBitmap(getActivity(), rfDevice.getImageName());		    		
					    int roundPx = bitmapSrc.getWidth()/2;
					    Bitmap bitmap = BitmapUtil.toRoundedCorners(bitmapSrc,roundPx);
					    bulbImage.setImageBitmap(bitmap);
					    // Updated so the centre hit test follows the new icon rather than the old
					    // one.
					    controlBitmap = bitmap;
					    // The title changes only for a non-null, non-empty name, so an empty name
					    // keeps the old title.
					    if(rfDevice.getDeviceName() != null && !"".equals(rfDevice.getDeviceName())){
					    	((RFDeviceControlActivity)activity).titleText.setText(rfDevice.getDeviceName());
					    }
			    	}
			    }
			break;
			default:
			break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binds on every resume with BIND_AUTO_CREATE, which starts the service if it is not
		// already running.
		bindNetworkService();
	}
	
	@Override
	public void onDestroy() {
		// Unbinds before super.onDestroy, while getActivity still returns the host.
		unbindNetworkService();
		super.onDestroy();
	}
}
