/*
 * Holds the resolved address and zone block flag from an availability check.
 */
package com.valmelia.booking.lib.model

import java.io.Serializable

open class CheckDropAvailabilityResponse (
    var address: Address?,
    var zoneBlock: Boolean
) : Serializable
