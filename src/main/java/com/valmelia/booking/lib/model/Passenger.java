/*
 * Describes one passenger (id, email, full name, mobile phone, pickup and drop references, and
 * passport id), mapped from JSON by Gson and passed between Android components as a Parcel. The
 * Parcel form writes every field as a nullable string, so null ids survive the round trip. The
 * copy constructor duplicates all seven fields. clearInfo strips the id and the pickup and drop
 * links while keeping the personal details.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Passenger implements Parcelable, Serializable {
	@SerializedName("id")
	private Long id;
	@SerializedName("email")
	private String email;
	@SerializedName("fullName")
	private String fullName;
	@SerializedName("mobilePhone")
	private String phone;
	@SerializedName("pickup")
	private Long pickup;
	@SerializedName("drop")
	private Long drop;
	@SerializedName("passportId")
	private String passport;

	public Passenger() {
	}

	public Passenger(Passenger passenger) {
		id = passenger.id;
		email = passenger.email;
		fullName = passenger.fullName;
		phone = passenger.phone;
		pickup = passenger.pickup;
		drop = passenger.drop;
		passport = passenger.passport;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setDrop(Long drop) {
		this.drop = drop;
	}

	public void setPickup(Long pickup) {
		this.pickup = pickup;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Longs go through String.valueOf so that null can be written as a null string. For
		// example, id 42 is written as "42" and read back with Long.parseLong, while a null id
		// stays null. The field order here must match createFromParcel exactly.
		dest.writeString(id == null ? null : String.valueOf(id));
		dest.writeString(email);
		dest.writeString(fullName);
		dest.writeString(phone);
		dest.writeString(pickup == null ? null : String.valueOf(pickup));
		dest.writeString(drop == null ? null : String.valueOf(drop));
		dest.writeString(passport);
	}

	public static final Parcelable.Creator<Passenger> CREATOR = new Parcelable.Creator<Passenger>() {

		@Override
		public Passenger createFromParcel(Parcel source) {
			Passenger passenger = new Passenger();
			String id = source.readString();
			passenger.id = id == null ? null : Long.parseLong(id);
			passenger.email = source.readString();
			passenger.fullName =  source.readString();
			passenger.phone =  source.readString();
			String pickup = source.readString();
			passenger.pickup = pickup == null ? null : Long.parseLong(pickup);
			String drop = source.readString();
			passenger.drop =  drop == null ? null : Long.parseLong(drop);
			passenger.passport =  source.readString();
			return passenger;
		}

		@Override
		public Passenger[] newArray(int size) {
			return new Passenger[size];
		}
	};

	/**
	 * Resets id, pickup and drop to null and leaves email, name, phone and passport in place.
	 */
	public void clearInfo() {
		setId(null);
		setPickup(null);
		setDrop(null);
	}
}
