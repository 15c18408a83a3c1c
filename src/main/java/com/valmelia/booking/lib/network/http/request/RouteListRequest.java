package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Asks for the road route through the points, in order.
 */
public class RouteListRequest {
    @SerializedName("route")
    private List<RoutePointRecord> route;

    public RouteListRequest(List<RoutePointRecord> route) {
        this.route = route;
    }
}
