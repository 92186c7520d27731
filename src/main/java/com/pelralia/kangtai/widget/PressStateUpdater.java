package com.pelralia.kangtai.widget;

import android.view.ViewConfiguration;

/**
 * Drives the press highlight of a CustomNumberPicker's area above (button 2) or below (button 1)
 * the selected row. startDelayed lights it after the tap timeout and keeps it lit until cancel;
 * startImmediate lights it at once and clears it after the pressed-state duration.
 */
class PressStateUpdater implements Runnable {

	private static final int MODE_PRESS = 1;
	private static final int MODE_TAP = 2;
	private static final int MODE_CLEAR = 3;

	private final CustomNumberPicker picker;
	private int button;
	private int mode;

	PressStateUpdater(CustomNumberPicker picker) {
		this.picker = picker;
	}

	void startDelayed(int button) {
		cancel();
		this.button = button;
		mode = MODE_PRESS;
		picker.postDelayed(this, ViewConfiguration.getTapTimeout());
	}

	void startImmediate(int button) {
		cancel();
		this.button = button;
		mode = MODE_TAP;
		picker.post(this);
	}

	void cancel() {
		picker.removeCallbacks(this);
		picker.bottomHighlighted = false;
		picker.topHighlighted = false;
		picker.invalidate();
	}

	@Override
	public void run() {
		if (mode == MODE_CLEAR) {
			picker.bottomHighlighted = false;
			picker.topHighlighted = false;
		} else if (button == 1) {
			picker.bottomHighlighted = true;
		} else {
			picker.topHighlighted = true;
		}
		picker.invalidate();
		if (mode == MODE_TAP) {
			mode = MODE_CLEAR;
			picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
		}
	}
}
