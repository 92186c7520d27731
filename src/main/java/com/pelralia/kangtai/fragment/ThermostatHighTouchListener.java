/*
 * Hit tests touches on the thermostat screen's left high button against leftBitmap; a release over
 * a drawn pixel shows a toast and sends command code 0x1018.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.unonu.R;

class ThermostatHighTouchListener implements View.OnTouchListener {
	
	final ThermostatControlFragment fragment;
	
	ThermostatHighTouchListener(ThermostatControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(x < 0 || x >= fragment.leftBitmap.getWidth() || y < 0 || y >= fragment.leftBitmap.getHeight()){
			return false;
		}
		fragment.highPressed = (fragment.leftBitmap.getPixel(x, y) != 0);
		if(fragment.highPressed && event.getAction() == MotionEvent.ACTION_UP){
			//if it is pressed
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.high), Toast.LENGTH_SHORT).show();
			// Goes through sendCommand, so nothing is sent while the service is unbound, although
			// the toast still shows.
			fragment.sendCommand(0x1018);
		}
		return fragment.highPressed;
	}
}
