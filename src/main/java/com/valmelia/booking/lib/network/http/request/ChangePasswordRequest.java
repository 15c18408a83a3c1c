package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Sets a new password for the account identified by account number, phone and email.
 */
public class ChangePasswordRequest {
    @SerializedName("accountNumber")
    private String accountNumber;
    @SerializedName("phone")
    private String phone;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;

    public ChangePasswordRequest(String accountNumber, String phone, String email, String password) {
        this.accountNumber = accountNumber;
        this.phone = phone;
        this.email = email;
        this.password = password;
    }
}
