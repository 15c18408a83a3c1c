/*
 * Pairs a phone number with its country code. Lombok's @Getter generates getters for both fields,
 * and toString joins them into one string.
 */
package com.valmelia.booking.lib.model;

import lombok.Getter;

@Getter
public class PhoneWithCountryCode {

   private String phone;
   private CountryCode countryCode;

   public PhoneWithCountryCode(String phone, CountryCode countryCode) {
      this.phone = phone;
      this.countryCode = countryCode;
   }

   @Override
   public String toString() {
      // Puts the country code's non-spaced phone code in front of the number; for example, "+1"
      // and "5550100" give "+15550100".
      return countryCode.getPhoneCodeNonSpaced() + phone;
   }
}
