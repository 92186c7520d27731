/*
 * Handles touches on the top button. When a press is released over an opaque pixel, it shows a
 * toast and opens EditRFDeviceActivity for the current RF device with request code 3, and
 * BulbControlFragment.onActivityResult handles the result.
 */
package com.pelralia.kangtai.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.kangtai.activity.EditRFDeviceActivity;
import com.pelralia.unonu.R;

class BulbEditTouchListener implements View.OnTouchListener {
	final BulbControlFragment fragment;

	BulbEditTouchListener(BulbControlFragment f) {
		fragment = f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
        // A touch outside the bitmap leaves topPressed at its old value and returns false; inside
        // it, a pixel of 0 counts as a miss.
        if (x >= 0 && x < fragment.topBitmap.getWidth() && y >= 0 && y < fragment.topBitmap.getHeight()) {
            fragment.topPressed = fragment.topBitmap.getPixel(x, y) != 0;
            if (fragment.topPressed && event.getAction() == MotionEvent.ACTION_UP) {
            	Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.edit), Toast.LENGTH_SHORT).show();
            	fragment.startActivityForResult(new Intent(fragment.getActivity(), EditRFDeviceActivity.class).putExtra("rfDevice", fragment.rfDevice), 3);
            }
            handled = fragment.topPressed;
        }
		return handled;
	}
}
