/*
 * Static helpers for flight times. They turn a minute delay into a localized early or late label
 * and test whether a date falls on today, yesterday or tomorrow by the device clock. They also
 * find the last millisecond of a day, measure and shift dates in minutes, and round a calendar up
 * to a minute step. Each day check builds a fresh calendar from getCalendar, so calls share no
 * state.
 */
package com.valmelia.booking.lib.utils;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class DateUtilities {
    /**
     * Positive values count as delayed, and zero or negative as early. The absolute value is split
     * into hours and minutes: 135 gives the hour string with 2 and 15, -20 gives the early minute
     * string with 20, and 0 gives the early minute string with 0.
     */
    public static String flightStatusWithDelay(int delayInMinutes) {
        boolean isDelayed = delayInMinutes > 0;
        int positiveDelay = Math.abs(delayInMinutes);

        if (positiveDelay >= 60) {
            return FormatUtilities.getString(
                    isDelayed ? R.string.flight_delayed_min_h : R.string.flight_early_min_h,
                    (positiveDelay / 60), (positiveDelay % 60));
        } else {
            return FormatUtilities.getString(
                    isDelayed ? R.string.flight_delayed_min : R.string.flight_early_min,
                    (positiveDelay % 60));
        }
    }

    /**
     * Compares year and day of year in the default time zone using one calendar, so the current
     * values must be read before setTime overwrites it.
     */
    public static boolean isToday(Date date) {
        GregorianCalendar currentTimeCalendar = getCalendar();
        int yearNow = currentTimeCalendar.get(Calendar.YEAR);
        int dayNow = currentTimeCalendar.get(Calendar.DAY_OF_YEAR);

        currentTimeCalendar.setTime(date);
        int year = currentTimeCalendar.get(Calendar.YEAR);
        int day = currentTimeCalendar.get(Calendar.DAY_OF_YEAR);

        return yearNow == year && dayNow == day;
    }

    /**
     * The day before now and the given date are both cut to local midnight, so any time on the
     * previous calendar day matches. Yesterday's value is taken before setTime reuses the
     * calendar.
     */
    public static boolean isYesterday(Date date) {
        GregorianCalendar currentTimeCalendar = getCalendar();
        currentTimeCalendar.add(Calendar.DAY_OF_YEAR, -1);

        long yesterdayMidnight = getMidnightTime(currentTimeCalendar);

        currentTimeCalendar.setTime(date);
        long checkedDateMidnight = getMidnightTime(currentTimeCalendar);

        return yesterdayMidnight == checkedDateMidnight;
    }

    private static long getMidnightTime(GregorianCalendar calendar) {
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static boolean isTomorrow(Date date) {
        GregorianCalendar currentTimeCalendar = getCalendar();
        currentTimeCalendar.add(Calendar.DAY_OF_YEAR, 1);

        long tomorrowMidnight = getMidnightTime(currentTimeCalendar);

        currentTimeCalendar.setTime(date);
        long checkedDateMidnight = getMidnightTime(currentTimeCalendar);

        return tomorrowMidnight == checkedDateMidnight;
    }

    /**
     * Uses the configured time zone rather than the device default, so the result is 23:59:59.999
     * of that day in that zone.
     */
    public static long getEndOfDay(long time) {
        Calendar calendar = Calendar.getInstance(Configuration.getInstance().getTimeZone());
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    private static GregorianCalendar getCalendar() {
        GregorianCalendar currentTimeCalendar = new GregorianCalendar();
        currentTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        return currentTimeCalendar;
    }

    /**
     * Null on either side gives 0. The result is positive when date is later, and partial minutes
     * are dropped toward zero: 90 seconds gives 1 and -90 seconds gives -1.
     */
    public static int diffInMinutes(Date date, Date anotherDate) {
        if (date == null || anotherDate == null) {
            return 0;
        }

        long timeDiff = date.getTime() - anotherDate.getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(timeDiff);
    }

    /**
     * Mutates and returns the same calendar, always moving forward to the next multiple of step.
     * Minute 17 with step 15 becomes 30, while minute 30 becomes 45. Seconds are left as they are,
     * and a step of 0 throws ArithmeticException.
     */
    public static Calendar roundByMinutes(Calendar calendar, int step) {
        int remainder = calendar.get(Calendar.MINUTE) % step;
        if (remainder == 0) {
            calendar.add(Calendar.MINUTE, step);
        } else {
            calendar.add(Calendar.MINUTE, step - remainder);
        }
        return calendar;
    }

    public static Date getDateWithDelayInMinutes(Date date, int delayInMinutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, delayInMinutes);
        return calendar.getTime();
    }
}
