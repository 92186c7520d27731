/*
 * Hit-tests touches on the centre icon against controlBitmap and records the result in
 * imagePressed, without sending any command.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;

class BulbImageTouchListener implements View.OnTouchListener {
	final BulbControlFragment fragment;

	BulbImageTouchListener(BulbControlFragment f) {
		fragment = f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
        if (x >= 0 && x < fragment.controlBitmap.getWidth() && y >= 0 && y < fragment.controlBitmap.getHeight()) {
            fragment.imagePressed = fragment.controlBitmap.getPixel(x, y) != 0;
            if (fragment.imagePressed && event.getAction() == MotionEvent.ACTION_UP) {
                // the centre image has no action of its own
            }
            // Returning true for an opaque pixel keeps the gesture with this view, so its later
            // events also reach this listener.
            handled = fragment.imagePressed;
        }
		return handled;
	}
}
