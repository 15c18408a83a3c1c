package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Checks that a full phone number, e.g. +447700900123, can be used for registration.
 */
public class PhoneValidationRequest {
    @SerializedName("phone")
    private String phone;

    public PhoneValidationRequest(String phone) {
        this.phone = phone;
    }
}
