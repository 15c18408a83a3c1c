/*
 * Shows three wheels (a day within 60 days of a start moment, an hour and a minute) and turns the
 * chosen wheel positions back into a Date. Callers set the start and initially selected calendars,
 * then call build(), which rebuilds every wheel adapter and places each wheel on the selected
 * value. On the start day, the hour wheel begins at the start hour, and at the start hour the
 * minute wheel begins at the start minute, so nothing earlier than the start can be chosen.
 * Listeners on the day and hour wheels swap in narrower or fuller adapters as the user scrolls,
 * shifting item indexes so the displayed value is kept where possible. get() reads the current
 * wheel items, not the selected field.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.adapters.StyledNumericWheelAdapter;
import com.valmelia.booking.lib.ui.adapters.StyledWheelAdapter;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerView extends LinearLayout implements ITimePickerView
{
    private AbstractWheel days;
    private AbstractWheel hours;
    private AbstractWheel mins;
    private OnWheelChangedListener onHoursChangedListener;
    private OnWheelChangedListener onDaysChangedListener;
    /**
     * Layout used only for minute items; hour items use the adapter's default layout.
     */
    private static final int ITEM_RESOURCE_MIN = R.layout.wheel_item_layout_gravity_left;
    /**
     * Added to the day index when the selected date falls in the year after the start year.
     */
    private static final int LEAP_YEAR_DAYS_COUNT = 366;
    private static final int NOT_LEAP_YEAR_DAYS_COUNT = 365;
    /**
     * Earliest selectable moment; day item 0 is its day, and it bounds the first hour and minute.
     */
    private Calendar start;
    /**
     * Initial value placed on the wheels by buildView; scrolling does not update it.
     */
    private Calendar selected;

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stops in the layout editor preview, so the wheels and calendars stay null there.
        if (isInEditMode()) return;

        start = Calendar.getInstance(Configuration.getInstance().getTimeZone());
        selected = Calendar.getInstance(Configuration.getInstance().getTimeZone());

        inflate(context, R.layout.v_time_picker, this);
        injectViews();
        buildView(context);
    }

    @NonNull
    private static StyledNumericWheelAdapter createMinutesAdapter(Context context, int min) {
        return new StyledNumericWheelAdapter(context, min, 59, "%02d", ITEM_RESOURCE_MIN);
    }

    @NonNull
    private static StyledNumericWheelAdapter createHoursAdapter(Context context, int min) {
        return new StyledNumericWheelAdapter(context, min, 23, "%02d");
    }

    @SuppressWarnings("unchecked")
    private void injectViews() {
        days = (AbstractWheel) findViewById(R.id.day);
        hours = (AbstractWheel) findViewById(R.id.hours);
        mins = (AbstractWheel) findViewById(R.id.mins);
    }

    private void buildView(Context context) {
        // Detaching the old listeners keeps a repeated build() from stacking them and keeps them
        // from reacting to the setCurrentItem calls below.
        hours.removeChangingListener(onHoursChangedListener);
        days.removeChangingListener(onDaysChangedListener);

        TimePickerView view = this;
        // Each label is the start day of year plus its index, and lenient Calendar rolls overflow
        // into the next year; for example day 360 plus 10 in a 365-day year gives day 5 of the
        // following year.
        String[] daysArray = StringUtilities.create(60, new StringUtilities.Creator<String>() {
            @Override
            public String create(int day) {
                Calendar validCalendar = Calendar.getInstance(Configuration.getInstance().getTimeZone());
                validCalendar.set(Calendar.YEAR, view.start.get(Calendar.YEAR));
                validCalendar.set(Calendar.DAY_OF_YEAR, view.start.get(Calendar.DAY_OF_YEAR) + day);

                return FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatDateOnly(validCalendar.getTime());
            }
        });

        StyledWheelAdapter<?> dayAdapter = new StyledWheelAdapter<Object>(context, daysArray, R.layout.wheel_item_layout_gravity_right);
        days.setViewAdapter(dayAdapter);
        days.setCyclic(false);

        // On the start day, hours before the start hour are left out, so the item index is an
        // offset; for example start 14 and selected 16 give item 2.
        if (selected.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)) {
            hours.setViewAdapter(createHoursAdapter(context, start.get(Calendar.HOUR_OF_DAY)));
            hours.setCyclic(false);
            hours.setCurrentItem(selected.get(Calendar.HOUR_OF_DAY) - start.get(Calendar.HOUR_OF_DAY));
        }
        else {
            hours.setViewAdapter(createHoursAdapter(context, 0));
            hours.setCyclic(true);
            hours.setCurrentItem(selected.get(Calendar.HOUR_OF_DAY));
        }

        // Minutes are restricted only when both the day and the hour match the start.
        if (selected.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)
                && selected.get(Calendar.HOUR_OF_DAY) == start.get(Calendar.HOUR_OF_DAY)) {
            mins.setViewAdapter(createMinutesAdapter(context, start.get(Calendar.MINUTE)));
            mins.setCyclic(false);
            mins.setCurrentItem(selected.get(Calendar.MINUTE) - start.get(Calendar.MINUTE));
        }
        else {
            mins.setViewAdapter(createMinutesAdapter(context, 0));
            mins.setCyclic(true);
            mins.setCurrentItem(selected.get(Calendar.MINUTE));
        }

        int dayOfYearOffset = 0;

        int selectedYear = selected.get(Calendar.YEAR);
        int startYear = start.get(Calendar.YEAR);
        int yearDelta = selectedYear - startYear;

        // When the selected date is in the next year, the start year's length is added so the
        // index stays positive; for example start day 364 of a 365-day year and selected day 2
        // give 2 + 365 - 364 = 3.
        if (yearDelta == 1)
        {
            GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance(Configuration.getInstance().getTimeZone());
            boolean isStartedYearLeap = calendar.isLeapYear(start.get(Calendar.YEAR));
            dayOfYearOffset = isStartedYearLeap ? LEAP_YEAR_DAYS_COUNT : NOT_LEAP_YEAR_DAYS_COUNT;
        }

        days.setCurrentItem(selected.get(Calendar.DAY_OF_YEAR) + dayOfYearOffset - start.get(Calendar.DAY_OF_YEAR));

        // Matters only on the start day. Leaving hour item 0 widens minutes to 0..59 and adds the
        // start minute so the same minute stays shown (start minute 40, item 5 becomes item 45).
        // Returning to item 0 restricts minutes again: item 45 becomes 5, while any minute at or
        // before the start falls to item 0.
        onHoursChangedListener = (wheel, oldValue, newValue) -> {
            if (view.days.getCurrentItem() == 0) {

                if (newValue > 0) {
                    view.mins.setViewAdapter(createMinutesAdapter(context, 0));

                    if (oldValue == 0) {
                        view.mins.setCurrentItem(view.mins.getCurrentItem() + view.start.get(Calendar.MINUTE));
                    }

                    view.mins.setCyclic(true);
                }
                else {
                    int startMinutes = view.start.get(Calendar.MINUTE);
                    view.mins.setViewAdapter(createMinutesAdapter(context, startMinutes));

                    if (view.mins.getCurrentItem() > startMinutes) {
                        view.mins.setCurrentItem(view.mins.getCurrentItem() - startMinutes);
                    }
                    else {
                        view.mins.setCurrentItem(0);
                    }

                    view.mins.setCyclic(false);
                }
            }
        };

        hours.addChangingListener(onHoursChangedListener);

        // Returning to day 0 restricts hours to the start hour onward, shifting the index the same
        // way. Minutes are restricted too only when the hour item was 0 before and is 0 after the
        // change.
        onDaysChangedListener = (wheel, oldValue, newValue) -> {
            if (newValue == 0 && oldValue > 0) {
                int startHours = view.start.get(Calendar.HOUR_OF_DAY);
                int oldHoursItem = view.hours.getCurrentItem();
                view.hours.setViewAdapter(createHoursAdapter(context, startHours));

                if (view.hours.getCurrentItem() > startHours) {
                    view.hours.setCurrentItem(view.hours.getCurrentItem() - startHours);
                }
                else {
                    view.hours.setCurrentItem(0);
                }

                view.hours.setCyclic(false);

                if (view.hours.getCurrentItem() == 0 && oldHoursItem == 0) {
                    int startMinutes = view.start.get(Calendar.MINUTE);
                    view.mins.setViewAdapter(createMinutesAdapter(context, startMinutes));

                    if (view.mins.getCurrentItem() > startMinutes) {
                        view.mins.setCurrentItem(view.mins.getCurrentItem() - startMinutes);
                    }
                    else {
                        view.mins.setCurrentItem(0);
                    }

                    view.mins.setCyclic(false);
                }
            }
            else if (newValue > 0 && oldValue == 0) {
                view.mins.setViewAdapter(createMinutesAdapter(context, 0));

                if (view.hours.getCurrentItem() == 0) {
                    view.mins.setCurrentItem(view.mins.getCurrentItem() + view.start.get(Calendar.MINUTE));
                }

                view.mins.setCyclic(true);

                view.hours.setViewAdapter(createHoursAdapter(context, 0));
                view.hours.setCurrentItem(view.hours.getCurrentItem() + view.start.get(Calendar.HOUR_OF_DAY));
                view.hours.setCyclic(true);
            }
        };

        days.addChangingListener(onDaysChangedListener);
    }

    @Override
    public ITimePickerView setStart(Calendar start) {
        this.start = start;
        return this;
    }

    @Override
    public ITimePickerView setSelected(Calendar selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public ITimePickerView build() {
        buildView(getContext());
        return this;
    }

    /**
     * Day comes from the start day plus the day index. Hour and minute are parsed from the item
     * text, because the item indexes are offsets whenever a range starts above zero. Seconds and
     * milliseconds stay those of the current moment.
     */
    public Date get() {
        Calendar calendar = Calendar.getInstance(Configuration.getInstance().getTimeZone());

        calendar.set(Calendar.YEAR, start.get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_YEAR, start.get(Calendar.DAY_OF_YEAR) + days.getCurrentItem());

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(((NumericWheelAdapter) hours.getViewAdapter()).getItemText(hours
                .getCurrentItem()).toString()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(((NumericWheelAdapter) mins.getViewAdapter()).getItemText(mins
                .getCurrentItem()).toString()));

        return calendar.getTime();
    }
}
