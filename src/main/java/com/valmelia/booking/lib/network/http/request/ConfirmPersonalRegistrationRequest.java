package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Confirms a personal registration with the code sent to the user.
 */
public class ConfirmPersonalRegistrationRequest {
    @SerializedName("login")
    private String login;
    @SerializedName("code")
    private String code;

    public ConfirmPersonalRegistrationRequest(String login, String code) {
        this.login = login;
        this.code = code;
    }
}
