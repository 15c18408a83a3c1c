/*
 * Pairs an upper and a lower response time for display.
 */
package com.valmelia.booking.lib.model

import java.io.Serializable

data class ResponseTimeRange(
   val responseTime: Int?,
   val responseTimeLower: Int?
) : Serializable {

   override fun toString(): String {
      // Lower 5 and upper 10 give "5-10"; otherwise only the upper value is shown.
      return if (responseTimeLower != null && responseTime != responseTimeLower) {
         "${responseTimeLower}-${responseTime}"
      } else {
         responseTime.toString()
      }
   }
}
