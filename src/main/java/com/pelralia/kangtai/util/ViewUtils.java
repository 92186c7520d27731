package com.pelralia.kangtai.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * Small helpers for the energy screens.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * The hour of day now, 0-23.
	 */
	public static int currentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * The minute now, 0-59.
	 */
	public static int currentMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5
		// px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A money amount with two decimals: 3.456 gives "3.46".
	 */
	public static String formatValue(float value) {
		// Uses the default locale, so some locales print "3,46".
		return String.format(Locale.getDefault(), "%.2f", value);
	}
}
