/*
 * Holds one named price line with a Double amount and a Type. It is read from JSON with a
 * CustomJsonRule on the type and sent through Parcels as name, price and type name. equals and
 * hashCode both use name, price and type, so equal details hash alike.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;

public class PriceDetail implements Serializable, Parcelable {
	public static final long serialVersionUID = 7688783032687783179L;

	public static final Parcelable.Creator<PriceDetail> CREATOR = new Parcelable.Creator<PriceDetail>() {
		public PriceDetail createFromParcel(final Parcel in) {
			PriceDetail priceDetail = new PriceDetail();

			priceDetail.name = in.readString();
			priceDetail.price = in.readDouble();
			// The type travels by enum name, and Utilities.lookupEnumByName turns it back into a
			// constant.
			priceDetail.type = Utilities.lookupEnumByName(Type.class, in.readString());

			return priceDetail;
		}

		public PriceDetail[] newArray(int size) {
			return new PriceDetail[size];
		}
	};

	@SerializedName("name")
	private String name;
	@SerializedName("price")
	private Double price;
	@CustomJsonRule(name = "type")
	private Type type;

	/**
	 * The Parcel stores constants by name, so reordering them leaves parcelled data readable, but
	 * renaming one does not.
	 */
	public enum Type {
      ITEM_ELIGIBLE_FOR_GRATS,
      BASE_PRICE_FOR_GRATS,
      GRATS,
      ITEM_NON_ELIGIBLE_FOR_GRATS,
      TOTAL,
      ESTIMATE;

		private Type() {
		}
	}

	//
	// Constructors
	//
	public PriceDetail() {	}

	public PriceDetail(Double price, Type type) {
		this.price = price;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Double getPrice() {
		return price;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	//
	// Parcelable Stuff
	//
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// A null price is written as 0, so after a Parcel round trip it reads back as 0.0 rather
		// than null, and equals then treats it as a different value.
		dest.writeDouble(price != null ? price : 0);
		// A null type is written as a null string.
		dest.writeString(type == null ? null : type.name());
	}

	/**
	 * Compares name, price and type, each null-safe.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PriceDetail that = (PriceDetail) o;

		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (price != null ? !price.equals(that.price) : that.price != null) return false;
		return type != null ? type.equals(that.type) : that.type == null;

	}

	@Override
	public int hashCode() {
		// Combines the fields with the usual 31 multiplier, and a null field adds 0; a detail with
		// all three fields null hashes to 0.
		int result = 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (price != null ? price.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}
}
