/*
 * Releasing a touch over an opaque pixel of the left button shows the up toast and sends command
 * 4120 through CurtainControlFragment.sendCommand.
 */
package com.pelralia.kangtai.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelralia.unonu.R;

class CurtainUpTouchListener implements View.OnTouchListener {
	final CurtainControlFragment fragment;

	CurtainUpTouchListener(CurtainControlFragment f) {
		fragment = f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
        if (x >= 0 && x < fragment.leftBitmap.getWidth() && y >= 0 && y < fragment.leftBitmap.getHeight()) {
            fragment.leftPressed = fragment.leftBitmap.getPixel(x, y) != 0;
            // Only ACTION_UP sends; the earlier ACTION_DOWN just sets leftPressed and returns it
            // to keep the gesture with this view.
            if (fragment.leftPressed && event.getAction() == MotionEvent.ACTION_UP) {		
            	Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.up), Toast.LENGTH_SHORT).show();
            	fragment.sendCommand(4120);
            }
            handled = fragment.leftPressed;
        }
		return handled;
	}
}
