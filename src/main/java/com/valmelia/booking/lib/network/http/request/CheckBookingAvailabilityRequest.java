package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.model.BookingExtraValue;

import java.util.List;

/**
 * Checks a pickup point for the service. date is null for an ASAP booking; needAddress asks the
 * server to resolve the point's address.
 */
public class CheckBookingAvailabilityRequest {
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("serviceId")
    private Long serviceId;
    @SerializedName("asap")
    private Boolean asap;
    @SerializedName("date")
    private String date;
    @SerializedName("needAddress")
    private Boolean needAddress;
    @SerializedName("extras")
    private List<BookingExtraValue> extras;

    public CheckBookingAvailabilityRequest(Double latitude, Double longitude, Long serviceId, Boolean asap, String date, Boolean needAddress, List<BookingExtraValue> extras) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.serviceId = serviceId;
        this.asap = asap;
        this.date = date;
        this.needAddress = needAddress;
        this.extras = extras;
    }
}
