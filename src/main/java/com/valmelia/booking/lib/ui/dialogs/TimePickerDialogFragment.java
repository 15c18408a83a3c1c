/*
 * Builds an alert dialog with day, hour and minute wheels for picking a time no earlier than now
 * plus a response time, and reports the pick to an OnTimePickedListener. The arguments carry the
 * start calendar, the response time and whether an ASAP button appears; onCreate reads them back
 * for onCreateDialog. The wheels span sixty days from the first available day. On that first day
 * the hour wheel begins at the first available hour, and on that hour the minute wheel begins at
 * the first available minute. Changing listeners swap wheel ranges and shift indices so the shown
 * value survives each swap, and OK reads back the shown numbers rather than the indices.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.adapters.StyledWheelAdapter;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerDialogFragment extends DialogFragment {
    /**
     * Kept per instance and not in the arguments; a dialog the system restores takes its host.
     */
    OnTimePickedListener timePickedCallback;
    public static final String WITH_ASAP = "with_asap";
    private static final String CALENDAR = "calendar";
    private static final String RESPONSE_TIME = "response_time";
    Calendar start;
    AlertDialog alert;
    private int responseTime;
    private boolean withAsap;

    /**
     * Shortcut with a zero response time and the ASAP button shown.
     */
    public static TimePickerDialogFragment create(Calendar start, OnTimePickedListener callback) {
        return create(start, callback, 0, true);
    }

    public static TimePickerDialogFragment create(Calendar start, OnTimePickedListener callback, int responseTime, boolean withAsap) {
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        dialog.timePickedCallback = callback;
        Bundle args = new Bundle();
        args.putSerializable(CALENDAR, start);
        args.putInt(RESPONSE_TIME, responseTime);
        args.putBoolean(WITH_ASAP, withAsap);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.start = (Calendar) args.getSerializable(CALENDAR);
            this.responseTime = args.getInt(RESPONSE_TIME);
            this.withAsap = args.getBoolean(WITH_ASAP);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity, and a listener already given to
        // create is kept.
        Object host = getParentFragment() != null ? getParentFragment() : context;
        if (timePickedCallback == null && host instanceof OnTimePickedListener) {
            timePickedCallback = (OnTimePickedListener) host;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View customView = inflater.inflate(R.layout.v_time_picker, null);
        final Calendar firstTimeAvailable = Calendar.getInstance(Configuration.getInstance().getTimeZone());
        firstTimeAvailable.add(Calendar.MINUTE, responseTime);
        // At 14:07 with a 20-minute response time the clock moves to 14:27; then 27 / 5 * 5 = 25,
        // plus 10, gives 14:35. At 14:53 the sum is 60, which the lenient calendar rolls over to
        // 15:00.
        firstTimeAvailable.set(Calendar.MINUTE, 10 + firstTimeAvailable.get(Calendar.MINUTE) / 5 * 5);
        final int firstHourAvailable = firstTimeAvailable.get(Calendar.HOUR_OF_DAY);
        final int firstMinuteAvailable = firstTimeAvailable.get(Calendar.MINUTE);

        final AbstractWheel daysWheel = (AbstractWheel) customView.findViewById(R.id.day);

        String[] days = new String[60];

        for (int i = 0; i < days.length; i++) {
            Calendar day = Calendar.getInstance(Configuration.getInstance().getTimeZone());
            day.set(Calendar.YEAR, firstTimeAvailable.get(Calendar.YEAR));
            // The lenient calendar carries a day of year past the end of the year into the next
            // year, so all sixty labels stay valid dates.
            day.set(Calendar.DAY_OF_YEAR, firstTimeAvailable.get(Calendar.DAY_OF_YEAR) + i);
            days[i] = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatDateOnly(day.getTime());
        }
        StyledWheelAdapter dayAdapter = new StyledWheelAdapter(getActivity(), days, R.layout.wheel_item_layout_gravity_right);
        daysWheel.setViewAdapter(dayAdapter);
        daysWheel.setCyclic(false);

        final AbstractWheel hoursWheel = (AbstractWheel) customView.findViewById(R.id.hours);

        // Only the day of year is compared. On the first available day the hour index is the hour
        // minus the first hour, so hour 16 with a first hour of 14 gives index 2. On other days
        // the range is the full cyclic 0 to 23, and the index equals the hour.
        if (start.get(Calendar.DAY_OF_YEAR) == firstTimeAvailable.get(Calendar.DAY_OF_YEAR)) {
            hoursWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), firstHourAvailable, 23));
            hoursWheel.setCyclic(false);
            hoursWheel.setCurrentItem(start.get(Calendar.HOUR_OF_DAY) - firstHourAvailable);
        } else {
            hoursWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
            hoursWheel.setCyclic(true);
            hoursWheel.setCurrentItem(start.get(Calendar.HOUR_OF_DAY));
        }

        final AbstractWheel minsWheel = (AbstractWheel) customView.findViewById(R.id.mins);

        // The narrowed minute range applies only when start falls on both the first day and the
        // first hour; otherwise the index equals the minute.
        if (start.get(Calendar.DAY_OF_YEAR) == firstTimeAvailable.get(Calendar.DAY_OF_YEAR) && start.get(Calendar.HOUR_OF_DAY) == firstTimeAvailable.get(Calendar.HOUR_OF_DAY)) {
            minsWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), firstMinuteAvailable, 59, "%02d"));
            minsWheel.setCyclic(false);
            minsWheel.setCurrentItem(start.get(Calendar.MINUTE) - firstMinuteAvailable);
        } else {
            minsWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59, "%02d"));
            minsWheel.setCyclic(true);
            minsWheel.setCurrentItem(start.get(Calendar.MINUTE));
        }
        int currentYear = firstTimeAvailable.get(Calendar.YEAR);
        int pickedYear = start.get(Calendar.YEAR);
        int daysInCurrentYear = 0;
        // When start falls in the next year its day of year restarts at 1, so the length of the
        // first available year is added. With a first day of 30 Dec (day 364 of a 365-day year)
        // and a start of 2 Jan (day 2), the index is 2 + 365 - 364 = 3.
        if (pickedYear - currentYear == 1) {
            GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance(Configuration.getInstance().getTimeZone());
            if (calendar.isLeapYear(currentYear)) {
                daysInCurrentYear = 366;
            } else {
                daysInCurrentYear = 365;
            }
        }

        daysWheel.setCurrentItem(start.get(Calendar.DAY_OF_YEAR) + daysInCurrentYear - firstTimeAvailable.get(Calendar.DAY_OF_YEAR));

        hoursWheel.addChangingListener((wheel, oldValue, newValue) -> {
            if (getActivity() == null) {
                return;
            }
            // Ranges depend on the hour only on the first day. Moving off hour index 0 widens
            // minutes to 0 to 59. Coming from index 0, the index rises by the first minute so the
            // shown minute stays: index 2 over a first minute of 35 shows 37 and becomes index 37.
            if (daysWheel.getCurrentItem() == 0) {
                if (newValue > 0) {
                    minsWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59, "%02d"));
                    if (oldValue == 0) {
                        minsWheel.setCurrentItem(minsWheel.getCurrentItem() + firstMinuteAvailable);
                    }
                    minsWheel.setCyclic(true);
                } else {
                    // Back on hour index 0 the minute range narrows again. The index drops by the
                    // first minute, or goes to 0 when the shown minute is at or below it, since
                    // earlier minutes cannot be picked.
                    minsWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), firstMinuteAvailable, 59, "%02d"));
                    if (minsWheel.getCurrentItem() > firstMinuteAvailable) {
                        minsWheel.setCurrentItem(minsWheel.getCurrentItem() - firstMinuteAvailable);
                    } else {
                        minsWheel.setCurrentItem(0);
                    }
                    minsWheel.setCyclic(false);
                }
            }
        });

        daysWheel.addChangingListener((wheel, oldValue, newValue) -> {
            if (getActivity() != null) {
                // Leaving day 0 widens both wheels to their full cyclic ranges. Minutes shift up
                // by the first minute only when the hour index was 0 on day 0, the one case where
                // minutes were narrowed. Hours shift up by the first hour whenever the old day was
                // 0, so index 2 over a first hour of 14 becomes 16.
                if (newValue > 0) {
                    minsWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59, "%02d"));
                    if (hoursWheel.getCurrentItem() == 0 && oldValue == 0) {
                        minsWheel.setCurrentItem(minsWheel.getCurrentItem() + firstMinuteAvailable);
                    }
                    minsWheel.setCyclic(true);
                    hoursWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 23));
                    if (oldValue == 0) {
                        hoursWheel.setCurrentItem(hoursWheel.getCurrentItem() + firstHourAvailable);
                    }
                    hoursWheel.setCyclic(true);
                } else {
                    // Returning to day 0, the hour index is saved before the range narrows. It is
                    // then shifted down by the first hour, or set to 0 when the hour is at or
                    // below the first hour.
                    int oldHourIndex = hoursWheel.getCurrentItem();
                    hoursWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), firstHourAvailable, 23));
                    if (hoursWheel.getCurrentItem() > firstHourAvailable) {
                        hoursWheel.setCurrentItem(hoursWheel.getCurrentItem() - firstHourAvailable);
                    } else {
                        hoursWheel.setCurrentItem(0);
                    }
                    hoursWheel.setCyclic(false);
                    // Minutes narrow only when the hour index is 0 both before and after the
                    // re-ranging, using the same shift-down-or-zero rule as the hour listener.
                    if (hoursWheel.getCurrentItem() == 0 && oldHourIndex == 0) {
                        minsWheel.setViewAdapter(new NumericWheelAdapter(getActivity(), firstMinuteAvailable, 59, "%02d"));
                        if (minsWheel.getCurrentItem() > firstMinuteAvailable) {
                            minsWheel.setCurrentItem(minsWheel.getCurrentItem() - firstMinuteAvailable);
                        } else {
                            minsWheel.setCurrentItem(0);
                        }
                        minsWheel.setCyclic(false);
                    }
                }
            }
        });

        builder.setTitle(withAsap ? getString(R.string.set_pickup_time) : getString(R.string.enter_scheduled_landing))
                .setView(customView)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    // The date comes from the first available year and day of year plus the day
                    // index, so a date past the end of the year rolls over just as the labels did.
                    // Hour and minute are parsed from the wheels' item text, because an index
                    // stands for a different number once a range is narrowed.
                    GregorianCalendar pickedTime = (GregorianCalendar) GregorianCalendar.getInstance(Configuration.getInstance().getTimeZone());
                    pickedTime.set(Calendar.YEAR, firstTimeAvailable.get(Calendar.YEAR));
                    pickedTime.set(Calendar.DAY_OF_YEAR, firstTimeAvailable.get(Calendar.DAY_OF_YEAR) + daysWheel.getCurrentItem());
                    pickedTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((NumericWheelAdapter) hoursWheel.getViewAdapter()).getItemText(hoursWheel.getCurrentItem()).toString()));
                    pickedTime.set(Calendar.MINUTE, Integer.parseInt(((NumericWheelAdapter) minsWheel.getViewAdapter()).getItemText(minsWheel.getCurrentItem()).toString()));
                    // With no listener attached, the pick goes nowhere.
                    if (timePickedCallback != null) {
                        timePickedCallback.onTimePicked(pickedTime, false);
                    }
                });

        if (withAsap) {
            builder.setNeutralButton(getString(R.string.asap), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (timePickedCallback != null) {
                        // ASAP hands back the unchanged start calendar with the flag set, so the
                        // flag, not the time, marks this choice.
                        timePickedCallback.onTimePicked(start, true);
                    }
                }
            });
        }
        alert = builder.create();

        return alert;
    }

    public interface OnTimePickedListener {
        void onTimePicked(Calendar calendar, boolean asapClicked);
    }
}
