/*
 * Handles the right-hand off button of the switch screen. A release over a drawn pixel of
 * rightBitmap saves the off flag under the device name, greys the icon, shows the off button as
 * selected and the on button as normal, shows a toast and sends command code 0x1019.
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
class SwitchOffTouchListener implements View.OnTouchListener {
	
	final SwitchControlFragment fragment;
	
	SwitchOffTouchListener(SwitchControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(x < 0 || x >= fragment.rightBitmap.getWidth() || y < 0 || y >= fragment.rightBitmap.getHeight()){
			return false;
		}
		fragment.offPressed = (fragment.rightBitmap.getPixel(x, y) != 0);
		if(fragment.offPressed && event.getAction() == MotionEvent.ACTION_UP){
			//if it is pressed
			//Save the off state of the device
			Preferences.writeFlag(fragment.getActivity(), fragment.rfDevice.getDeviceName() , false);
			// The flag is written first because showDeviceIcon reads it to decide whether to grey
			// the image; in the reverse order the icon would show the old state.
			fragment.showDeviceIcon(fragment.rfDevice);
			// The same images and colors that bindControls sets for a device that starts off.
			fragment.rightImage.setImageResource(R.drawable.right_circle_seleted);
			fragment.leftImage.setImageResource(R.drawable.left_circle_normal);
			fragment.rightLabel.setTextColor(fragment.getResources().getColor(R.color.rf_control_btn_color));
			fragment.leftLabel.setTextColor(fragment.getResources().getColor(R.color.main_color));
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.OFF), Toast.LENGTH_SHORT).show();
			// Sent last and only if the service is bound; the saved flag and the screen change
			// even when nothing is sent.
			fragment.sendCommand(0x1019);
		}
		return fragment.offPressed;
	}
}
