/*
 * Gson request body carrying a booking id under the key "id" and a flag asking the server to
 * include the booking route.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

public class BookingVehicleInfoRequest {

    @SerializedName("id")
    private long bookingId;

    @SerializedName("needBookingRoute")
    private boolean needBookingRoute;

    public BookingVehicleInfoRequest(long bookingId, boolean requestRoute) {
        this.bookingId = bookingId;
        this.needBookingRoute = requestRoute;
    }
}
