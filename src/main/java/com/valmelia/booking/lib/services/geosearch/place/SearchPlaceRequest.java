package com.valmelia.booking.lib.services.geosearch.place;

import com.valmelia.booking.lib.services.geosearch.LocationRequest;

/**
 * A text search for places, biased towards the point when it is known.
 */
public class SearchPlaceRequest extends LocationRequest {

    private final String query;

    public SearchPlaceRequest(String query, Double latitude, Double longitude) {
        super(latitude, longitude);
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
