package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Lists the values of a reference type that match the pattern.
 */
public class ReferencesRequest {
    @SerializedName("referenceTypeId")
    private long referenceTypeId;
    @SerializedName("pattern")
    private String pattern;

    public ReferencesRequest(long referenceTypeId, String pattern) {
        this.referenceTypeId = referenceTypeId;
        this.pattern = pattern;
    }
}
