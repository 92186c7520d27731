package com.pelralia.kangtai.widget;

/**
 * Turns a CustomNumberPicker value into the text shown for it.
 */
public interface ValueFormatter {

	String format(int value);
}
