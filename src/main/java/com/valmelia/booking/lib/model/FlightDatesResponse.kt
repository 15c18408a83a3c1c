/*
 * Holds the airports parsed by Gson, plus calendars added later along with their departure
 * airport. addCalendars appends each calendar to the list and records its airport name, and
 * getDepartureAirportName looks a name up by list position.
 */
package com.valmelia.booking.lib.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedList

class FlightDatesResponse : Serializable {

    @SerializedName("airports")
    var airports: List<AirportComponent>? = null
        private set

    private val calendarList = LinkedList<Calendar>()
    private val dateToDepartureMap = HashMap<Calendar, String>()

    var formattedDates: Array<String>? = null

    val calendars: List<Calendar>
        get() = calendarList

    val departureAirportName: String
        get() = getDepartureAirportName(0)

    /**
     * Returns an empty string when no calendars exist or the calendar has no recorded name;
     * otherwise position must be a valid index.
     */
    fun getDepartureAirportName(position: Int): String {
        if (calendarList.isEmpty()) {
            return ""
        }

        val s = dateToDepartureMap[calendarList[position]]
        return s ?: ""

    }

    fun addCalendars(calendars: List<Calendar>, departureAirportName: String) {
        calendarList.addAll(calendars)

        for (calendar in calendars) {
            dateToDepartureMap[calendar] = departureAirportName
        }
    }

    class AirportComponent : Serializable {

        @SerializedName("dates")
        val dates: List<String>? = null

        @SerializedName("departureAirportName")
        val departureAirportName: String? = null
    }
}
