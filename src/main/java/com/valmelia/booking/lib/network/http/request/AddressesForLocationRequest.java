/*
 * Gson body posted by WsAddresses.findAddressesByPoint. Its coordinates are primitive doubles, so
 * unlike AddressRequest the point can never be left unknown and is always written.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the addresses known at a point.
 */
public class AddressesForLocationRequest {
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public AddressesForLocationRequest(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
