/*
 * Capacity check result telling whether a hard limit was exceeded, whether the booking is blocked,
 * and an optional warning text. It is filled from JSON and moved between Android components as a
 * Parcelable. Its only constructor takes a Parcel.
 */
package com.valmelia.booking.lib.network.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CapacityManagementCheckResponse implements Parcelable {
	@SerializedName("hardLimitExceeded")
	private boolean hardLimitExceeded;
	@SerializedName("blockBooking")
	private boolean blockBooking;
	@SerializedName("warning")
	private String warning;

	/**
	 * Reads two bytes and a string in exactly the order writeToParcel writes them; any nonzero
	 * byte counts as true.
	 */
	protected CapacityManagementCheckResponse(Parcel in) {
		hardLimitExceeded = in.readByte() != 0;
		blockBooking = in.readByte() != 0;
		warning = in.readString();
	}

	public static final Creator<CapacityManagementCheckResponse> CREATOR = new Creator<CapacityManagementCheckResponse>() {
		@Override
		public CapacityManagementCheckResponse createFromParcel(Parcel in) {
			return new CapacityManagementCheckResponse(in);
		}

		@Override
		public CapacityManagementCheckResponse[] newArray(int size) {
			return new CapacityManagementCheckResponse[size];
		}
	};

	public boolean isHardLimitExceeded() {
		return hardLimitExceeded;
	}

	public boolean isBlockBooking() {
		return blockBooking;
	}

	public String getWarning() {
		return warning;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans go out as single bytes, 1 or 0, matching the byte reads in the Parcel
		// constructor.
		dest.writeByte((byte) (hardLimitExceeded ? 1 : 0));
		dest.writeByte((byte) (blockBooking ? 1 : 0));
		dest.writeString(warning);
	}
}
