/*
 * Time picker dialog that copies each time change into the caller's calendar and disables the
 * positive button while the resulting moment lies before the current time.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class CustomTimePickerDialog extends TimePickerDialog {

	/**
	 * The caller's calendar, not a copy; every time change is written into it, keeping its date
	 * part.
	 */
	Calendar calendar;

	public CustomTimePickerDialog(Context context, OnTimeSetListener callBack,
			Calendar calendar, boolean is24HourView) {
		super(context, 0, callBack, calendar.get(Calendar.HOUR_OF_DAY), calendar
				.get(Calendar.MINUTE), is24HourView);
		this.calendar = calendar;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);

		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);

		Date now = new Date();

		if (calendar.getTime().before(now)) {
			// getButton can return null before the dialog is shown, so both branches check for
			// null.
			Button button = this.getButton(BUTTON_POSITIVE);
			if (button != null) {
				button.setEnabled(false);
			}
		} else {
			Button button = this.getButton(BUTTON_POSITIVE);
			if (button != null) {
				button.setEnabled(true);
			}
		}
	}

}
