package com.pelralia.kangtai.widget;

/**
 * Told when a CustomNumberPicker's scroll state changes: 0 idle, 1 dragging, 2 flinging.
 */
public interface NumberPickerScrollListener {

	void onScroll(CustomNumberPicker picker, int scrollState);
}
