/*
 * Describes a customer contact read and written through Gson, with a phone fallback lookup and
 * fixed storage identifiers. The phone fields are private: callers set the mobile number through
 * setMobilePhone and read a number only through getAnyValidPhone.
 */
package com.valmelia.booking.lib.model

import com.google.gson.annotations.SerializedName
import com.valmelia.booking.lib.network.http.request.EndpointDependentRequest
import com.valmelia.booking.lib.utils.StringUtilities
import com.valmelia.booking.lib.utils.json.CustomJsonRule

class Contact : EndpointDependentRequest(), IStorable {

	@SerializedName("id")
	var id: Long? = null

	@SerializedName("fullname")
	var fullName: String? = null

	@SerializedName("creditCards")
	@CustomJsonRule(read= true, write = false)
	val creditCards: List<CreditCard>? = null

	@SerializedName("defaultCreditCard")
	@CustomJsonRule(read = true)
	val creditCard: CreditCard? = null

	@CustomJsonRule
	var defaultAccountCreditCard: CreditCard? = null

	@SerializedName("email")
	var email: String? = null

	@SerializedName("mobilePhone")
	private var mobilePhone: String? = null

	fun setMobilePhone(mobilePhone: String) {
		this.mobilePhone = mobilePhone
	}

	@SerializedName("landlinePhone")
	private var landLinePhone: String? = null

	@SerializedName("phoneForBooking")
	private var phoneForBooking: String? = null

	@SerializedName("gratuitiesSettings")
	var gratuitiesSettings: GratuitiesSettings? = null

	@SerializedName("loyaltyCard")
	val loyaltyCard: LoyaltyCard? = null

	/**
	 * Checks phoneForBooking, then mobilePhone, then landLinePhone, and keeps the first one
	 * StringUtilities reports as neither null nor empty. If all three fail, the result is null, so
	 * an empty landline gives null rather than an empty string.
	 */
	fun getAnyValidPhone(): String? {
		var result : String? = phoneForBooking
		if(StringUtilities.isNullOrEmpty(result)){
			result = mobilePhone
		}
		if(StringUtilities.isNullOrEmpty(result)){
			result = landLinePhone
		}

		return if(StringUtilities.isNullOrEmpty(result)) null else result
	}

	// Storage identifiers are not kept for contacts: reads return 0 and writes are ignored
	override var localId: Long
		get() = 0
		set(value) {}
	override var remoteId: Long?
		get() = 0
		set(value) {}
	override var accountId: Int
		get() = 0
		set(value) {}

	/**
	 * Because id is nullable, a missing id yields the text "null" here.
	 */
	val userId: String get() = id.toString()

	@SerializedName("accountName")
	val accountName: String? = null
}
