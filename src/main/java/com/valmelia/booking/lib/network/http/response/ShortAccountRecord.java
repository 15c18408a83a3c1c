package com.valmelia.booking.lib.network.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * The business account found for an account number.
 */
public class ShortAccountRecord {
    @SerializedName("accountName")
    public String accountName;
}
