/*
 * Request body that carries only the flight number whose details are looked up.
 */
package com.valmelia.booking.lib.network.http.request

data class FlightDetailsReq(val flightNumber: String)
