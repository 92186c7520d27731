/*
 * Hit tests touches on the thermostat screen's bottom learn button against bottomBitmap; a release
 * over a drawn pixel shows a toast and sends command code 0x1017.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.unonu.R;

class ThermostatLearnTouchListener implements View.OnTouchListener {
	
	final ThermostatControlFragment fragment;
	
	ThermostatLearnTouchListener(ThermostatControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(x < 0 || x >= fragment.bottomBitmap.getWidth() || y < 0 || y >= fragment.bottomBitmap.getHeight()){
			return false;
		}
		fragment.learnPressed = (fragment.bottomBitmap.getPixel(x, y) != 0);
		if(fragment.learnPressed && event.getAction() == MotionEvent.ACTION_UP){
			//if it is pressed
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.learn), Toast.LENGTH_SHORT).show();
			// Sent through sendCommand with the thermostat's "true" temperature flag, and only if
			// the service is bound.
			fragment.sendCommand(0x1017);	
		}
		return fragment.learnPressed;
	}
}
