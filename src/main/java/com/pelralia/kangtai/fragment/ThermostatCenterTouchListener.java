/*
 * Hit tests touches on the thermostat screen's center icon against centerBitmap and stores the
 * result in centerPressed; the return value decides whether the view consumes the event.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;

class ThermostatCenterTouchListener implements View.OnTouchListener {
	
	final ThermostatControlFragment fragment;
	
	ThermostatCenterTouchListener(ThermostatControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Out-of-range coordinates are rejected first, since getPixel throws for them.
		if(x < 0 || x >= fragment.centerBitmap.getWidth() || y < 0 || y >= fragment.centerBitmap.getHeight()){
			return false;
		}
		fragment.centerPressed = (fragment.centerBitmap.getPixel(x, y) != 0);
		if(fragment.centerPressed && event.getAction() == MotionEvent.ACTION_UP){
			//releasing the center icon does nothing
		}
		return fragment.centerPressed;
	}
}
