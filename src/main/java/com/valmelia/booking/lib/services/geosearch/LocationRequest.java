package com.valmelia.booking.lib.services.geosearch;

/**
 * A search around a point. The point may be unknown, in which case both coordinates are null.
 */
public class LocationRequest {

    private final Double latitude;
    private final Double longitude;

    public LocationRequest(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
