/*
 * Converts between Date and text with ThreeTen formatters built with the locale set by init, so
 * init must run before any parse or format. Parsed wall times are read as UTC, as wall time in the
 * zone named by Configuration, or, for card expiry month and year, as local midnight. Formatting
 * always renders in the device's default zone.
 */
package com.valmelia.booking.lib.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.log.ApplicationLog;

import java.util.Date;
import java.util.Locale;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.temporal.ChronoField;

public class DateFormatter {

    private static final String TAG = "DateFormatter";
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-d'T'HH:mm:ss'Z'"; // Z - it's for literal ISO 8601 UTC time zone designator
    private static final String JSON_CC_EXPIRATION_DATE_PATTERN = "MM yyyy";

    private static Locale locale;

    public static void init(Locale locale) {
        DateFormatter.locale = locale;
    }

    public static synchronized Date parseFromUTC(String dateString) {
        return parseFromUTC(dateString, DATE_FORMAT_PATTERN);
    }

    private static synchronized Date parseFromUTC(String dateString, String format) {
        LocalDateTime dateTime = LocalDateTime.parse(dateString,
                DateTimeFormatter.ofPattern(format, locale));
        // The parsed wall time is taken as UTC, so a parsed 10:00 becomes 10:00 UTC whatever the
        // device zone is.
        Instant instant = dateTime.toInstant(ZoneOffset.UTC);
        return DateTimeUtils.toDate(instant);
    }

    private static synchronized Date parseDateOnlyFromUTC(String dateString, String formatPattern) {
        LocalDate localDate = LocalDate.parse(dateString,
                new DateTimeFormatterBuilder().appendPattern(formatPattern).parseDefaulting(ChronoField.DAY_OF_MONTH, 31).toFormatter(locale));
        LocalDateTime localDateTime = localDate.atStartOfDay();
        // Midnight is pinned with the device zone's offset at the current moment, not the offset
        // in force on the parsed date.
        ZoneOffset offset = ZonedDateTime.now().getOffset();
        return DateTimeUtils.toDate(localDateTime.toInstant(offset));
    }

    public static synchronized Date parseFromString(String dateString, String format) {
        return getDate(dateString, format);
    }

    @NonNull
    private static Date getDate(String dateString, String format) {
        LocalDateTime dateTime = LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern(format, locale));
        // The wall time is placed in the zone named by Configuration.getTimezoneName, whatever the
        // device zone is.
        ZoneId zoneId = ZoneId.of(Configuration.getInstance().getTimezoneName());
        ZonedDateTime zonedDateTime = ZonedDateTime.of(dateTime, zoneId);
        Instant instant = zonedDateTime.toInstant();
        return DateTimeUtils.toDate(instant);
    }

    /**
     * Returns null for a null input and for any exception from parsing, logging the exception, so
     * callers never see a parse failure.
     */
    private static synchronized Date parseDateOnlyFromUTCSilent(@Nullable String date, String formatPattern) {
        if (date == null) {
            return null;
        }
        try {
            return parseDateOnlyFromUTC(date, formatPattern);
        } catch (Exception e) {
            ApplicationLog.e(TAG, "Error parsing date", e);
        }
        return null;
    }

    public static String formatDateWithPattern(@Nullable Date date, String pattern) {
        if (date == null)
            return null;
        // Rendered in the device default zone, so the same Date can print differently on devices
        // in different zones.
        return DateTimeFormatter.ofPattern(pattern, locale).format(asLocalDateTime(date, ZoneId.systemDefault()));
    }

    private static LocalDateTime asLocalDateTime(Date date, ZoneId zoneId) {
        if (date == null)
            return null;
        return Instant.ofEpochMilli(date.getTime()).atZone(zoneId).toLocalDateTime();
    }

    public static Date parseCCExpDateFromJson(@Nullable String date) {
        return parseDateOnlyFromUTCSilent(date, JSON_CC_EXPIRATION_DATE_PATTERN);
    }

    public static String formatCCExpDateForJson(@Nullable Date date) {
        // Produces two-digit month, a space and a four-digit year, the same shape
        // parseCCExpDateFromJson reads.
        return formatDateWithPattern(date, JSON_CC_EXPIRATION_DATE_PATTERN);
    }
}
