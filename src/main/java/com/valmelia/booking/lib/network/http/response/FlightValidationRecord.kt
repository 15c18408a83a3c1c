/*
 * Flight check response that Gson fills from JSON, and that can be sent through Java
 * serialization.
 */
package com.valmelia.booking.lib.network.http.response

import com.google.gson.annotations.SerializedName
import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.model.FlightStatus

import java.io.Serializable

/**
 * Gson reads flightStatus from the JSON key flightStatus2. arrivalAirport is the only field
 * allowed to be null.
 */
data class FlightValidationRecord(
        @SerializedName("flightStatus2")
        val flightStatus: FlightStatus,
        val departureAirportName: String,
        val arrivalAirport: Address?,
        val flightDelay: Int
): Serializable
