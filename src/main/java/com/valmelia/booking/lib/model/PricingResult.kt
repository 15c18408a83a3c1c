/*
 * Carries a nullable price quote that can be passed as Parcelable or Serializable.
 */
package com.valmelia.booking.lib.model

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PricingResult(
   var vatPrice: Double? = null,
   var netPrice: Double? = null,
   var totalPrice: Double? = null,
   var meteredPriceEstimate: Double? = null,
   var distance: Double? = null,
   var responseTime: Int? = null
) : Serializable, Parcelable {

   fun isEmpty(): Boolean {
      // Empty means no total or a total of exactly 0.0; the other fields are ignored.
      return totalPrice == null || totalPrice == 0.0
   }
}
