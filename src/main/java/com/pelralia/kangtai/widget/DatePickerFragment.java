package com.pelralia.kangtai.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.pelralia.kangtai.activity.AddAntiThiefActivity;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Picks the start (true) or stop (false) date of AddAntiThiefActivity. The dialog opens on the date
 * the screen shows, and the chosen date is written back in the screen's date format.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private final boolean isStartDate;

	public DatePickerFragment(boolean isStartDate) {
		this.isStartDate = isStartDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AddAntiThiefActivity activity = (AddAntiThiefActivity) getActivity();
		String date = isStartDate ? activity.getStartDate() : activity.getStopDate();
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(activity.getDateFormat().parse(date));
		} catch (ParseException e) {
			// The shown text is not a date: open on today.
		}
		return new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		AddAntiThiefActivity activity = (AddAntiThiefActivity) getActivity();
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, dayOfMonth);
		String date = activity.getDateFormat().format(calendar.getTime());
		if (isStartDate) {
			activity.setStartDate(date);
		} else {
			activity.setStopDate(date);
		}
	}
}
