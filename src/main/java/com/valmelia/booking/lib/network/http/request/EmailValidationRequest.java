package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Checks that an email can be used for registration under the account.
 */
public class EmailValidationRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("accountNumber")
    private String accountNumber;

    public EmailValidationRequest(String email, String accountNumber) {
        this.email = email;
        this.accountNumber = accountNumber;
    }
}
