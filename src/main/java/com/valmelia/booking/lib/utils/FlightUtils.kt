/*
 * Maps an airport trip type to the booking stop type it implies.
 */
@file:JvmName("FlightUtils")

package com.valmelia.booking.lib.utils

import com.valmelia.booking.lib.model.AirportTripType
import com.valmelia.booking.lib.model.BookingStop

/**
 * Only ARRIVAL gives PICKUP; every other trip type gives DROP.
 */
fun AirportTripType.getStopType() =
	if (this === AirportTripType.ARRIVAL) BookingStop.StopType.PICKUP else BookingStop.StopType.DROP
