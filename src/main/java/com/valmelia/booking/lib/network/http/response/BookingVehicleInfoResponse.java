/*
 * Carries live vehicle data for a booking: position, ETA, heading, status text, echo status and a
 * route list, filled by Gson from the server reply. It is Parcelable, but the parcel covers only
 * the first five fields. bookingRoute is neither written nor read, so a copy rebuilt from a Parcel
 * has it null. writeToParcel and the Parcel constructor must keep the same field order, since
 * Parcel reads are positional.
 */
package com.valmelia.booking.lib.network.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.model.EchoStatus;
import com.valmelia.booking.lib.model.RoutePoint;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.utils.Utilities;

import java.util.List;

public class BookingVehicleInfoResponse implements Parcelable {

    @SerializedName("vehiclePosition")
    private RoutePoint vehiclePosition;
    @SerializedName("eta")
    private Long eta;
    @SerializedName("heading")
    private Double heading;
    @SerializedName("status")
    private String status;
    @SerializedName("echoStatus")
    private EchoStatus echoStatus;
    @SerializedName("bookingRoute")
    private List<RoutePointRecord> bookingRoute;

    public BookingVehicleInfoResponse() {
    }

    public Long getEta() {
        return eta;
    }

    public Double getHeading() {
        return heading;
    }

    public RoutePoint getVehiclePosition() {
        return vehiclePosition;
    }

    public String getStatus() {
        return status;
    }

    public EchoStatus getEchoStatus() {
        return echoStatus;
    }

    public List<RoutePointRecord> getBookingRoute() {
        return bookingRoute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.vehiclePosition, flags);
        // writeValue stores a type tag with each value, so a null eta or heading survives the trip
        // and readValue returns null rather than zero.
        dest.writeValue(this.eta);
        dest.writeValue(this.heading);
        dest.writeString(this.status);
        // The enum travels as its name string, or null when absent, so the parcel does not depend
        // on the order of EchoStatus constants.
        dest.writeString(this.echoStatus == null ? null : this.echoStatus.name());
    }

    protected BookingVehicleInfoResponse(Parcel in) {
        this.vehiclePosition = in.readParcelable(RoutePoint.class.getClassLoader());
        this.eta = (Long) in.readValue(Long.class.getClassLoader());
        this.heading = (Double) in.readValue(Double.class.getClassLoader());
        this.status = in.readString();

        String echoStatusValue = in.readString();
        // Turns the stored name back into an EchoStatus with Utilities.lookupEnumByName. The value
        // read here is null whenever no status was written.
        this.echoStatus = Utilities.lookupEnumByName(EchoStatus.class,echoStatusValue);
    }

    public static final Creator<BookingVehicleInfoResponse> CREATOR = new Creator<BookingVehicleInfoResponse>() {
        @Override
        public BookingVehicleInfoResponse createFromParcel(Parcel source) {
            return new BookingVehicleInfoResponse(source);
        }

        @Override
        public BookingVehicleInfoResponse[] newArray(int size) {
            return new BookingVehicleInfoResponse[size];
        }
    };
}
