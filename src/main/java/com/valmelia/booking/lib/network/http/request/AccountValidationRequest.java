package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Checks an account number before business registration or password reset; strict is set for
 * password reset.
 */
public class AccountValidationRequest {
    @SerializedName("accountNumber")
    private String accountNumber;
    @SerializedName("strict")
    private boolean strict;

    public AccountValidationRequest(String accountNumber, boolean strict) {
        this.accountNumber = accountNumber;
        this.strict = strict;
    }
}
