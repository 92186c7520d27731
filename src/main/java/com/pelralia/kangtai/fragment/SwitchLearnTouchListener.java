/*
 * Hit tests touches on the switch screen's bottom learn button against bottomBitmap; a release
 * over a drawn pixel shows a toast and sends command code 0x1017 through the fragment.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.unonu.R;

class SwitchLearnTouchListener implements View.OnTouchListener {
	
	final SwitchControlFragment fragment;
	
	SwitchLearnTouchListener(SwitchControlFragment fragment) {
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
			// Goes through sendCommand, so nothing is sent while the service is unbound, although
			// the toast still shows.
			fragment.sendCommand(0x1017);	
		}
		return fragment.learnPressed;
	}
}
