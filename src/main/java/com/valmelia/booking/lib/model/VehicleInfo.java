package com.valmelia.booking.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle near the pickup point, as listed by booking/loadVehicles.
 */
public class VehicleInfo {
    @SerializedName("id")
    public long id;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("heading")
    public Double heading;
}
