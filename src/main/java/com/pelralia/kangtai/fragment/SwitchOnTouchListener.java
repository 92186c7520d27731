/*
 * Handles the left-hand on button of the switch screen. A release over a drawn pixel of leftBitmap
 * saves the on flag under the device name, redraws the icon in color, shows the on button as
 * selected and the off button as normal, shows a toast and sends command code 0x1018.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.unonu.R;

/**
 * Resources.getColor(int) is deprecated, hence the suppression.
 */
@SuppressWarnings("deprecation")
class SwitchOnTouchListener implements View.OnTouchListener {
	
	final SwitchControlFragment fragment;
	
	SwitchOnTouchListener(SwitchControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(x < 0 || x >= fragment.leftBitmap.getWidth() || y < 0 || y >= fragment.leftBitmap.getHeight()){
			return false;
		}
		fragment.onPressed = (fragment.leftBitmap.getPixel(x, y) != 0);
		if(fragment.onPressed && event.getAction() == MotionEvent.ACTION_UP){
			//if it is pressed
			//Save the on state of the device
			Preferences.writeFlag(fragment.getActivity(), fragment.rfDevice.getDeviceName(), true);
			// The flag is written first because showDeviceIcon reads it; with true, the image is
			// drawn without the grey filter.
			fragment.showDeviceIcon(fragment.rfDevice);
			// The same images and label colors that bindControls sets for a device that starts on.
			fragment.rightImage.setImageResource(R.drawable.right_circle_normal);
			fragment.leftImage.setImageResource(R.drawable.left_circle_seleted);
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.ON), Toast.LENGTH_SHORT).show();
			fragment.rightLabel.setTextColor(fragment.getResources().getColor(R.color.main_color));
			fragment.leftLabel.setTextColor(fragment.getResources().getColor(R.color.rf_control_btn_color));
			// Sent last and only if the service is bound; the saved flag and the screen change
			// even when nothing is sent.
			fragment.sendCommand(0x1018);
		}
		return fragment.onPressed;
	}
}
