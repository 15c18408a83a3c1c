/*
 * Adds response-time figures and block flags to a drop availability result.
 */
package com.valmelia.booking.lib.model

import java.io.Serializable

class CheckBookingAvailabilityResponse(
        address: Address?,
        zoneBlock: Boolean,
        val responseTime: Int?,
        val responseTimeLower: Int?,
        val responseBlock: Boolean,
        val cmHardLimitExceeded: Boolean,
        val cmBlock: Boolean,
        val warning: String? = null
) : CheckDropAvailabilityResponse(address, zoneBlock), Serializable {

    /**
     * Built anew on each read from both response times; Java callers see getETA.
     */
    @get:JvmName("getETA")
    val eta: ResponseTimeRange
        get() = ResponseTimeRange(responseTime, responseTimeLower)

    /**
     * True if any block flag is set; cmHardLimitExceeded is not checked.
     */
    fun isBlock() = zoneBlock || responseBlock || cmBlock
}
