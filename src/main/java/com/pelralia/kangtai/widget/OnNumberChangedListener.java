package com.pelralia.kangtai.widget;

/**
 * Told when the user scrolls a CustomNumberPicker to another value (not when setValue is called).
 */
public interface OnNumberChangedListener {

	void onNumberChanged(CustomNumberPicker picker, int oldVal, int newVal);
}
