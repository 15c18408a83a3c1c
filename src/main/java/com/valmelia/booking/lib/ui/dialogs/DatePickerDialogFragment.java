/*
 * Date picker fragment that opens on the given date, or on today if none is given, in the
 * configured time zone. It limits the choice to the span from now to the end of the day about
 * sixty days ahead and adds an ASAP button that calls an optional click callback and then
 * dismisses. Callbacks are held in fields and the date in the arguments.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.DateUtilities;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment {

	public static final String DATE = "date";
	/**
	 * Both callbacks live only in fields set by create, so a fragment the system recreates has
	 * none.
	 */
	DatePickerDialog.OnDateSetListener callback;
	DialogInterface.OnClickListener clickCallback;
	Calendar cal;

	public static DatePickerDialogFragment create(DatePickerDialog.OnDateSetListener callback, DialogInterface.OnClickListener clickCallback, Date date) {
		DatePickerDialogFragment fragment = new DatePickerDialogFragment();
		fragment.callback = callback;
		fragment.clickCallback = clickCallback;
		
		Bundle args = new Bundle();
		args.putSerializable(DATE, date);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Date date = (Date) getArguments().getSerializable(DATE);
		
		// The calendar uses the configured time zone, so the year, month and day shown are those
		// of that zone.
		cal = Calendar.getInstance(Configuration.getInstance().getTimeZone());
		
		if (date == null) {
			date = new Date();
		}
		
		cal.setTime(date);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DatePickerDialog dpd = new DatePickerDialog(getActivity(),
				callback,
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dpd.setButton(DialogInterface.BUTTON_NEUTRAL,
	            getString(R.string.asap), 
	            (dialog, which) -> {
					// The click callback is optional; the dialog is dismissed whether or not one
					// was given.
					if (clickCallback != null) {
						clickCallback.onClick(dialog, which);
					}
					dialog.dismiss();
					});
		
		// Sixty days in milliseconds: 1000 × 60 × 60 × 24 × 60 = 5,184,000,000.
		long TWO_MONTHS = 1000L * 60 * 60 * 24 * 60;

		dpd.getDatePicker().setMaxDate(DateUtilities.getEndOfDay(new Date().getTime() + TWO_MONTHS));
		// The minimum is set one second in the past, so today stays selectable.
		dpd.getDatePicker().setMinDate((new Date()).getTime() - 1000);
								
		return dpd;
	}
}
