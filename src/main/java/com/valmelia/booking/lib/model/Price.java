/*
 * Holds a price as a list of PriceDetail entries tagged by type, and reads amounts by picking the
 * entry of the wanted type. Gson fills the list from the "details" key with a CustomJsonRule read
 * hook. The Parcel form is a typed list built with PriceDetail's CREATOR. ZERO is a shared
 * instance whose list is empty and immutable, so its amounts read 0.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Price implements Parcelable, Serializable {
	static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
		public Price createFromParcel(Parcel in) {
			Price result = new Price();

			// readTypedList fills an existing list, so a fresh one is created first.
			result.priceDetails = new ArrayList<>();
			in.readTypedList(result.priceDetails, PriceDetail.CREATOR);

			return result;
		}

		public Price[] newArray(int size) {
			return new Price[size];
		}
	};

	@SerializedName("details")
	@CustomJsonRule(read = true)
	private List<PriceDetail> priceDetails = new ArrayList<>();

	//
	// Constructors
	//

	public Price() {
		super();
	}

	public Price(List<PriceDetail> priceDetails) {
		super();
		this.priceDetails = priceDetails;
	}

	//
	// Getters
	//

	public List<PriceDetail> getPriceDetails() {
		return priceDetails;
	}

	public double getTotalPrice() {
		// Returns the price of the first TOTAL entry. No TOTAL entry, a null list or a null price
		// all give 0.
		return priceDetailByType(PriceDetail.Type.TOTAL);
	}

	/**
	 * Boxed from the same double lookup, so it is never null; a missing ESTIMATE entry reads as
	 * 0.0.
	 */
	public Double getEstimatedPrice() {
		return priceDetailByType(PriceDetail.Type.ESTIMATE);
	}

	public PriceDetail getPriceDetail(PriceDetail.Type type) {
		List<PriceDetail> detailResult = new ArrayList<>();
		// select copies the matching entries into detailResult. Only the first match is returned,
		// and null when no entry has the type.
		detailResult = CollectionUtils.select(priceDetails, priceDetail -> type == priceDetail.getType(), detailResult);
		return 	detailResult.isEmpty() ? null : detailResult.get(0);
	}

	/**
	 * Scans the list in order and stops at the first entry of the type. For example, details [ITEM
	 * 10.0, TOTAL null, TOTAL 25.0] give 0 for TOTAL, because the first TOTAL entry has no price.
	 */
	private double priceDetailByType(PriceDetail.Type type) {
		if (priceDetails != null) {
			for (PriceDetail priceDetail : priceDetails) {
				if (type != null && type.equals(priceDetail.getType())) {
					return priceDetail.getPrice() != null ? priceDetail.getPrice() :  NumberUtils.DOUBLE_ZERO;
				}
			}
		}

		return 0d;
	}

	//
	// Constant
	//

	public static final Price ZERO = new Price();

	static {
		// Collections.emptyList is immutable, so adding to ZERO's list throws
		// UnsupportedOperationException.
		ZERO.priceDetails = Collections.emptyList();
	}

	//
	// Parcelable Implementation
	//

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(priceDetails);
	}

	public boolean isEmpty() {
		return getPriceDetails().isEmpty();
	}
}
