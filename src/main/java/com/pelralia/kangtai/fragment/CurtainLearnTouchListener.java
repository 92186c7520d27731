/*
 * Releasing a touch over an opaque pixel of the bottom button shows the learn toast and sends
 * command 4119 through CurtainControlFragment.sendCommand.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.unonu.R;

class CurtainLearnTouchListener implements View.OnTouchListener {
	final CurtainControlFragment fragment;

	CurtainLearnTouchListener(CurtainControlFragment f) {
		fragment = f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
        // Coordinates index bottomBitmap unscaled; on a 120×60 bitmap, a touch at (50, 70) fails y
        // < 60 and returns false.
        if (x >= 0 && x < fragment.bottomBitmap.getWidth() && y >= 0 && y < fragment.bottomBitmap.getHeight()) {
            fragment.bottomPressed = fragment.bottomBitmap.getPixel(x, y) != 0;
            if (fragment.bottomPressed && event.getAction() == MotionEvent.ACTION_UP) {		
            	Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.learn), Toast.LENGTH_SHORT).show();
            	fragment.sendCommand(4119);
            }
            handled = fragment.bottomPressed;
        }
		return handled;
	}
}
