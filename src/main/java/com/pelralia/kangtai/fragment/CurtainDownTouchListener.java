/*
 * When a touch on the right button is released over a non-zero pixel of rightBitmap, this shows
 * the down toast and sends command 4121 through CurtainControlFragment.sendCommand.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.unonu.R;

class CurtainDownTouchListener implements View.OnTouchListener {
	final CurtainControlFragment fragment;

	CurtainDownTouchListener(CurtainControlFragment f) {
		fragment = f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
        // Out-of-bounds touches return false and leave rightPressed unchanged; for example, x = -3
        // fails the first check.
        if (x >= 0 && x < fragment.rightBitmap.getWidth() && y >= 0 && y < fragment.rightBitmap.getHeight()) {
            fragment.rightPressed = fragment.rightBitmap.getPixel(x, y) != 0;
            if (fragment.rightPressed && event.getAction() == MotionEvent.ACTION_UP) {		
            	Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.down), Toast.LENGTH_SHORT).show();
            	fragment.sendCommand(4121);
            }
            handled = fragment.rightPressed;
        }
		return handled;
	}
}
