/*
 * Gson body describing one drop-off point and the service it is checked for. Every field is boxed,
 * so a caller may pass null for any of them.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Checks a drop-off point for the service.
 */
public class CheckStopAvailabilityRequest {
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("aggressiveCheck")
    private Boolean aggressiveCheck;
    @SerializedName("serviceId")
    private Long serviceId;

    /**
     * Values are stored exactly as passed, with no check, so a null coordinate or flag goes to
     * serialization unchanged.
     */
    public CheckStopAvailabilityRequest(Double latitude, Double longitude, Boolean aggressiveCheck, Long serviceId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.aggressiveCheck = aggressiveCheck;
        this.serviceId = serviceId;
    }
}
