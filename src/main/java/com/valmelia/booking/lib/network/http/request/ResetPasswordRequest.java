package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Sets a new password with the confirmation code from the reset link.
 */
public class ResetPasswordRequest {
    @SerializedName("token")
    private String token;
    @SerializedName("password")
    private String password;

    public ResetPasswordRequest(String token, String password) {
        this.token = token;
        this.password = password;
    }
}
