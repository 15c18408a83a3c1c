/*
 * Wraps the list of airport trips returned for a flight.
 */
package com.valmelia.booking.lib.model

data class FlightResponse (
    val trips: List<AirportTrip>
)
