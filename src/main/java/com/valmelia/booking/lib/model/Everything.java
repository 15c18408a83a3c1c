/*
 * Holds one combined payload read from JSON: two service lists, reference types, settings, three
 * address lists, rating questions, bookings, the profile contact, the server time and newest-item
 * timestamps, payment types and extras. Most fields map by Gson's SerializedName, while settings
 * and mops carry CustomJsonRule and rely on that custom handling for their JSON keys. The two
 * service lists are merged by getServices on each call. The IStorable identity methods are fixed:
 * ids read as zero and setters discard their argument, so this object has no storage identity of
 * its own.
 */
package com.valmelia.booking.lib.model;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class Everything  implements IStorable {
	@SerializedName("accountServices")
	private List<BookingService> accountServices;
	@SerializedName("contactServices")
	private List<BookingService> contactServices;
	@SerializedName("referenceTypes")
	private List<ReferenceType> referenceTypes;
	@CustomJsonRule(name = "bookingSettings")
	private List<BookingProperty> settings;
	@SerializedName("addresses")
	private List<SpecialAddress> addresses;
	@SerializedName("specialAddresses")
	private List<SpecialAddress> specialAddresses;
   @SerializedName("accountAddresses")
	private List<SpecialAddress> accountAddresses;
	@SerializedName("jobRatingQuestions")
	private List<RatingQuestionType> ratingQuestionTypes;
	@SerializedName("bookings")
	private List<Booking> bookings;
	@SerializedName("profile")
	private Contact contact;
	/**
	 * Primitive longs stay 0 when the JSON omits the key.
	 */
	@SerializedName("timestampOfNewestBooking")
	private long timestampOfNewestBooking;
	@SerializedName("timestampOfNewestSpecial")
	private long timestampOfNewestSpecial;
	@SerializedName("serverTimeInMilliseconds")
	private long serverTime;
	@CustomJsonRule(name = "accountMops")
	private List<PaymentType> mops;
	@SerializedName("jobExtras")
	private List<BookingExtra> extras;


	/**
	 * Builds a new list on every call, with account services first and then contact services. A
	 * null field is skipped, so with both null the result is an empty list, never null. Changing
	 * the returned list does not change this object.
	 */
	public List<BookingService> getServices() {
		List<BookingService> requestedServices= new ArrayList<BookingService>();
		if (accountServices != null) {
		   requestedServices.addAll(accountServices);
		}
		if (contactServices != null) {
		   requestedServices.addAll(contactServices);
		}
		return requestedServices;
	}

	/**
	 * Returns the merged list, or null when both source lists are null or empty; for example, zero
	 * account and zero contact services give null rather than an empty list. getServices runs
	 * twice here, so the returned list is a second fresh copy.
	 */
	public List<BookingService> getServicesForMerge() {
	   return CollectionUtils.isNotEmpty(getServices()) ? getServices() : null;
   }

	/**
	 * Replaces only accountServices and leaves contactServices untouched, so a later getServices
	 * still appends any contact services read from JSON.
	 */
	public void setServices(List<BookingService> services) {
		this.accountServices = services;
	}

	public List<RatingQuestionType> getRatingQuestionTypes() {
		return ratingQuestionTypes;
	}

	public void setRatingQuestionTypes(List<RatingQuestionType> ratingQuestionTypes) {
		this.ratingQuestionTypes = ratingQuestionTypes;
	}

	public List<Booking> getBookings() {
		return bookings;
	}

	public void setBookings(List<Booking> bookings) {
		this.bookings = bookings;
	}

	public List<SpecialAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<SpecialAddress> addresses) {
		this.addresses = addresses;
	}

	/**
	 * The remote id is always 0, and the matching setter ignores its input.
	 */
	@Override
	public Long getRemoteId() {
		// do nothing
		return 0L;
	}

	@Override
	public int getAccountId() {
		return 0;
	}

	@Override
	public long getLocalId() {
		return 0;
	}

	@Override
	public void setAccountId(int accountId) {
		// do nothing
	}

	@Override
	public void setLocalId(long localId) {
		// do nothing
	}

	@Override
	public void setRemoteId(Long remoteId) {
		// do nothing
	}

	public long getTimestampOfNewestBooking() {
		return timestampOfNewestBooking;
	}

	public long getTimestampOfNewestSpecial() {
		return timestampOfNewestSpecial;
	}

   public long getServerTime() {
      return serverTime;
   }

   public Contact getContact() {
		return contact;
	}

	public List<ReferenceType> getReferenceTypes() {
		return referenceTypes;
	}

	public void setReferenceTypes(List<ReferenceType> referenceTypes) {
		this.referenceTypes = referenceTypes;
	}

	public List<BookingProperty> getSettings() {
		return settings;
	}

	public void setSettings(List<BookingProperty> settings) {
		this.settings = settings;
	}

	public List<SpecialAddress> getSpecialAddresses() {
		return specialAddresses;
	}

	public void setSpecialAddresses(List<SpecialAddress> specialAddresses) {
		this.specialAddresses = specialAddresses;
	}

	public List<SpecialAddress> getAccountAddresses() {
      return accountAddresses;
   }

   public void setAccountAddresses(List<SpecialAddress> accountAddresses) {
      this.accountAddresses = accountAddresses;
   }

   public List<PaymentType> getMops() {
		return mops;
	}

	public void setMops(List<PaymentType> mops) {
		this.mops = mops;
	}

	public List<BookingExtra> getExtras() {
		return extras;
	}

	public void setExtras(List<BookingExtra> extras) {
		this.extras = extras;
	}
}
