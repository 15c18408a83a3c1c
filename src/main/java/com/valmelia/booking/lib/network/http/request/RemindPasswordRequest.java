package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Starts a password reset: by e-mail link for the user with this e-mail (and account number, for a
 * business user), or by SMS to the phone of the personal user with this e-mail.
 */
public class RemindPasswordRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("accountNumber")
    private String accountNumber;

    public RemindPasswordRequest(String email, String accountNumber) {
        this.email = email;
        this.accountNumber = accountNumber;
    }
}
