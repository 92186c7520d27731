/*
 * Hit tests touches on the thermostat screen's right low button against rightBitmap; a release
 * over a drawn pixel shows a toast and sends command code 0x1019 through the fragment.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.unonu.R;

class ThermostatLowTouchListener implements View.OnTouchListener {
	
	final ThermostatControlFragment fragment;
	
	ThermostatLowTouchListener(ThermostatControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(x < 0 || x >= fragment.rightBitmap.getWidth() || y < 0 || y >= fragment.rightBitmap.getHeight()){
			return false;
		}
		// A pixel value of 0 counts as outside the button.
		fragment.lowPressed = (fragment.rightBitmap.getPixel(x, y) != 0);
		if(fragment.lowPressed && event.getAction() == MotionEvent.ACTION_UP){
			//if it is pressed
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.low), Toast.LENGTH_SHORT).show();
			// Sent only if the service is bound, so the toast can appear even when no command goes
			// out.
			fragment.sendCommand(0x1019);
		}
		return fragment.lowPressed;
	}
}
