/*
 * Groups one airport trip's flight dates, direction, meeting place and other-end airport.
 */
package com.valmelia.booking.lib.model

data class AirportTrip (
    val dates: List<FlightDate>,
    val type: AirportTripType,
    val meetingPlace: AirportAddress,
    val counterpartAirport: String
)
