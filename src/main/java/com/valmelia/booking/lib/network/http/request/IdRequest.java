package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Names one entity by its server id.
 */
public class IdRequest {
    @SerializedName("id")
    private Long id;

    public IdRequest(Long id) {
        this.id = id;
    }
}
