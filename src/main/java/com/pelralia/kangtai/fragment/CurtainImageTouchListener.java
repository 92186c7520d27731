/*
 * Hit-tests the centre icon against controlBitmap, which onActivityResult may replace, and stores
 * the result in imagePressed without sending a command.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;

class CurtainImageTouchListener implements View.OnTouchListener {
	final CurtainControlFragment fragment;

	CurtainImageTouchListener(CurtainControlFragment f) {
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
            // Returning true for an opaque pixel consumes the event, so the rest of the gesture
            // reaches this listener.
            handled = fragment.imagePressed;
        }
		return handled;
	}
}
