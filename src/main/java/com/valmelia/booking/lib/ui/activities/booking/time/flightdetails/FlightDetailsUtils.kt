/*
 * Converts between the flight time strings in server responses and Calendar objects, and formats
 * those calendars for display. Parsing uses a single shared FormatUtilities instance, and every
 * Calendar is built in the time zone set in Configuration.
 */
@file:JvmName("FlightDetailsUtils")

package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails

import com.valmelia.booking.lib.Configuration
import com.valmelia.booking.lib.utils.format.FormatUtilities
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory
import java.util.Calendar

/**
 * One instance is created when the file's class loads and is shared by all three functions.
 */
private val formatUtilities: FormatUtilities = FormatUtilitiesFactory.getDefaultInstance().formatUtilities

/**
 * A null list gives an empty list, not null; each string is parsed independently and order is
 * kept.
 */
fun parseCalendarsFromStrings(flightTimes: MutableList<String>?): List<Calendar> =
        flightTimes?.map { responseStringToCalendar(it) } ?: emptyList()

fun responseStringToCalendar(it: String): Calendar {
    val date = formatUtilities.parseDateFromJson(it)
    // The parsed Date is placed in the configured time zone, not the device default.
    return Calendar.getInstance(Configuration.getInstance().timeZone).apply { time = date }
}

fun formatFlightDates(calendars: List<Calendar>): List<String> = calendars.map { formatUtilities.formatDateWithTimeZone(it.time, false, true) }
