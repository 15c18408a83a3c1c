/*
 * Holds the driver photo string returned for a booking and lets it pass between Android components
 * as a Parcelable. The parcel holds just that one string, written by writeToParcel and read back
 * by the protected Parcel constructor.
 */
package com.valmelia.booking.lib.network.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BookingPhotosResponse implements Parcelable {

    @SerializedName("driverPhoto")
    private String driverPhoto;

    public BookingPhotosResponse() {
    }

    public String getDriverPhoto() {
        return driverPhoto;
    }

    public void setDriverPhoto(String driverPhoto) {
        this.driverPhoto = driverPhoto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driverPhoto);
    }

    protected BookingPhotosResponse(Parcel in) {
        this.driverPhoto = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<BookingPhotosResponse> CREATOR = new Parcelable.Creator<BookingPhotosResponse>() {
        @Override
        public BookingPhotosResponse createFromParcel(Parcel source) {
            return new BookingPhotosResponse(source);
        }

        @Override
        public BookingPhotosResponse[] newArray(int size) {
            return new BookingPhotosResponse[size];
        }
    };
}
