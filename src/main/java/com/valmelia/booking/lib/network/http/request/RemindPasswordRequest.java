package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Starts a password reset. login is the account number on the reset screens and the email in the
 * SMS flow, where email is null.
 */
public class RemindPasswordRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("login")
    private String login;

    public RemindPasswordRequest(String email, String login) {
        this.email = email;
        this.login = login;
    }
}
