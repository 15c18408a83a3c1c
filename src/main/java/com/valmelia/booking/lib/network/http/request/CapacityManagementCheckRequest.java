package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Checks whether the service can take a booking at the pickup time (dd/MM/yyyy HH:mm).
 */
public class CapacityManagementCheckRequest {
    @SerializedName("date")
    private String date;
    @SerializedName("serviceId")
    private Long serviceId;

    public CapacityManagementCheckRequest(String date, Long serviceId) {
        this.date = date;
        this.serviceId = serviceId;
    }
}
