package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Searches addresses by a text pattern near a point; the point may be unknown (null).
 */
public class AddressRequest {
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("pattern")
    private String pattern;

    public AddressRequest(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
