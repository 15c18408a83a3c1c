package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * A point and a service, for response times and nearby vehicles.
 */
public class GetResponseTimeRequest {
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("serviceId")
    private long serviceId;

    public GetResponseTimeRequest(double latitude, double longitude, long serviceId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.serviceId = serviceId;
    }
}
