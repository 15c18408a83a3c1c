/*
 * Holds a user's contact details together with an AuthenticationInfo that carries the profile,
 * account number, login and password. The factory fills both objects. The profile and business
 * checks read through authenticationInfo, so it must be set before either is used.
 */
package com.valmelia.booking.lib.model

import android.os.Parcelable
import com.valmelia.booking.lib.services.BookingBusinessLogic
import kotlinx.android.parcel.Parcelize
import org.apache.commons.lang3.StringUtils

@Parcelize
class UserDetails : Parcelable {

   companion object {

      @JvmStatic
      fun createUserDetails(
         profile: Profile,
         accountNumber: String?,
         email: String,
         phone: String,
         name: String,
         password: String
      ): UserDetails {
         val authenticationInfo = AuthenticationInfo()
         with(authenticationInfo) {
            this.profile = profile
         }
         return UserDetails().apply {
            this.authenticationInfo = authenticationInfo
            with(authenticationInfo) {
               this.accountNumber = accountNumber
            }
            this.email = email
            this.phone = phone
            this.name = name
            with(authenticationInfo) {
               // This must come after the email assignment above, so that login ends up equal to
               // the given email.
               login = this@apply.email
               this.password = password
            }
         }
      }
   }

   var authenticationInfo: AuthenticationInfo? = null
   var name: String? = null
   var phone: String? = null
   var email: String? = null
   var accountName: String? = null
   var contactId: String? = null

   /**
    * Throws NullPointerException while authenticationInfo is null, and so does isBusiness.
    */
   val profile: Profile
      get() = authenticationInfo!!.profile

   fun isBusiness(): Boolean {
      return authenticationInfo!!.profile === Profile.BUSINESS
   }

   fun isPassengerSamePerson(passenger: Passenger): Boolean {
      // Phones are compared first, ignoring format; the names must then match exactly, and two
      // nulls count as equal.
      return if (!BookingBusinessLogic.equalsPhoneIgnoreFormat(passenger.phone, phone)) {
         false
      } else StringUtils.equals(passenger.fullName, name)
   }

   /**
    * Phone and account fields are not required for validity.
    */
   fun isUserValid() = name != null && email != null
}
