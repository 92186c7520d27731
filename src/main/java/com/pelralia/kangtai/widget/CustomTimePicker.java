package com.pelralia.kangtai.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * The hour and minute wheels of CustomCountDownPicker, with the android.widget.TimePicker calls the
 * screens use. It starts at the current time.
 */
public class CustomTimePicker extends CustomCountDownPicker {

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar calendar = Calendar.getInstance();
		setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	/**
	 * Every caller asks for the 24-hour view, the only form this picker has: the hour wheel always
	 * runs 0-23, so there is nothing to change.
	 */
	public void setIs24HourView(boolean is24HourView) {
	}
}
