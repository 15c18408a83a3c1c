/*
 * Result of a cancellation call: whether it succeeded, a message and the resulting booking, read
 * from JSON and passable as a Parcelable. CREATOR builds an instance with the implicit no-arg
 * constructor. It then fills the private fields in the same order writeToParcel wrote them.
 */
package com.valmelia.booking.lib.network.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.model.Booking;

public class CancellationResultResponse implements Parcelable {
	@SerializedName("cancelled")
	private boolean cancelled;
	@SerializedName("message")
	private String message;
	@SerializedName("booking")
	private Booking booking;

	public boolean isCancelled() {
		return cancelled;
	}

	public String getMessage() {
		return message;
	}

	public Booking getBooking() {
		return booking;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean is stored as an int, 1 for true and 0 for false; the reader treats only 1 as
		// true.
		dest.writeInt(cancelled ? 1 : 0);
		dest.writeString(message);
		// Written with flags 0 rather than the caller's flags. A null booking is written as a null
		// marker and reads back as null.
		dest.writeParcelable(booking, 0);
	}

	public static final Parcelable.Creator<CancellationResultResponse> CREATOR = new Parcelable.Creator<CancellationResultResponse>() {
		public CancellationResultResponse createFromParcel(Parcel in) {
			CancellationResultResponse response = new CancellationResultResponse();
			response.cancelled = in.readInt() == 1;
			response.message = in.readString();
			response.booking = in.readParcelable(Booking.class.getClassLoader());
			return response;
		}

		public CancellationResultResponse[] newArray(int size) {
			return new CancellationResultResponse[size];
		}
	};

}
