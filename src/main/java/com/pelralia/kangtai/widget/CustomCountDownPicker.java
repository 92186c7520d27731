package com.pelralia.kangtai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelralia.unonu.R;

/**
 * A count-down length picker made of two CustomNumberPicker wheels: hours 0-23 and minutes 0-59.
 */
public class CustomCountDownPicker extends LinearLayout {

	private final CustomNumberPicker hourPicker;
	private final CustomNumberPicker minutePicker;

	public CustomCountDownPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.widget_time_picker, this, true);
		hourPicker = (CustomNumberPicker) findViewById(R.id.widget_hour);
		minutePicker = (CustomNumberPicker) findViewById(R.id.widget_minute);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setFormatter(CustomNumberPicker.getTwoDigitFormatter());
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setFormatter(CustomNumberPicker.getTwoDigitFormatter());
	}

	public int getCurrentHour() {
		return hourPicker.getValue();
	}

	public void setCurrentHour(int hour) {
		hourPicker.setValue(hour);
	}

	public int getCurrentMinute() {
		return minutePicker.getValue();
	}

	public void setCurrentMinute(int minute) {
		minutePicker.setValue(minute);
	}
}
