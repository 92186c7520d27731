/*
 * Hit tests touches on the switch screen's center device icon against the pixels of the fragment's
 * centerBitmap and stores the result in centerPressed.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;

class SwitchCenterTouchListener implements View.OnTouchListener {
	
	final SwitchControlFragment fragment;
	
	SwitchCenterTouchListener(SwitchControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Coordinates outside the bitmap are rejected before getPixel, which would throw for them;
		// returning false leaves the event unconsumed.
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
