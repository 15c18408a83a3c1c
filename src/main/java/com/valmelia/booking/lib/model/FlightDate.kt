/*
 * Pairs a flight date string with its delay value.
 */
package com.valmelia.booking.lib.model

data class FlightDate (
        val date: String,
        val delay: Int
)
