/*
 * Latitude and longitude pair serialized as lat and lng; boxed Doubles let either coordinate be
 * null, as the empty constructor leaves them.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

public class RoutePointRecord {
    @SerializedName("lat")
    public Double lat;
    @SerializedName("lng")
    public Double lng;

    public RoutePointRecord() {}

    public RoutePointRecord(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
