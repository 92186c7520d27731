/*
 * Hit tests touches on the switch screen's top edit button against topBitmap; a release over a
 * drawn pixel shows a toast and opens EditRFDeviceActivity for the fragment's RF device.
 */
package com.pelralia.kangtai.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.kangtai.activity.EditRFDeviceActivity;
import com.pelralia.unonu.R;

class SwitchEditTouchListener implements View.OnTouchListener {
	
	final SwitchControlFragment fragment;
	
	SwitchEditTouchListener(SwitchControlFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(x < 0 || x >= fragment.topBitmap.getWidth() || y < 0 || y >= fragment.topBitmap.getHeight()){
			return false;
		}
		fragment.editPressed = (fragment.topBitmap.getPixel(x, y) != 0);
		if(fragment.editPressed && event.getAction() == MotionEvent.ACTION_UP){
			//if it is pressed
			Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.edit), Toast.LENGTH_SHORT).show();
			// The device goes out under the key rfDevice, and request code 3 is the one
			// SwitchControlFragment.onActivityResult checks before reading the edited device back
			// from the rfdevice extra.
			fragment.startActivityForResult(new Intent(fragment.getActivity(), EditRFDeviceActivity.class).putExtra("rfDevice", fragment.rfDevice) , 3);
		}
		return fragment.editPressed;
	}
}
