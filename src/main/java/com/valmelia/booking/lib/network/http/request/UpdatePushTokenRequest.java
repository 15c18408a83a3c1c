package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Registers the device's push token; null unregisters it.
 */
public class UpdatePushTokenRequest {
    @SerializedName("pushToken")
    private String pushToken;

    public UpdatePushTokenRequest(String pushToken) {
        this.pushToken = pushToken;
    }
}
