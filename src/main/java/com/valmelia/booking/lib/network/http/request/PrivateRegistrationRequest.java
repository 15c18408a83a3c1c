/*
 * Gson body with the first name, last name and mobile number of a new personal account, each
 * stored as given.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Starts a personal registration.
 */
public class PrivateRegistrationRequest {
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    /**
     * The number goes under the key "mobile", while PhoneValidationRequest sends it under "phone".
     */
    @SerializedName("mobile")
    private String mobile;

    public PrivateRegistrationRequest(String firstName, String lastName, String mobile) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.mobile = mobile;
    }
}
