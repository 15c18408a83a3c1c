/*
 * Tells whether an airport trip is an arrival or a departure.
 */
package com.valmelia.booking.lib.model

enum class AirportTripType {
	ARRIVAL, DEPARTURE
}
