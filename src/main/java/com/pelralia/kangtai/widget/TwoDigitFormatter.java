package com.pelralia.kangtai.widget;

import java.util.Locale;

/**
 * Zero-pads to two digits, for hours and minutes: 7 gives "07".
 */
class TwoDigitFormatter implements ValueFormatter {

	@Override
	public String format(int value) {
		return String.format(Locale.getDefault(), "%02d", value);
	}
}
