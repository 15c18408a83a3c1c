package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a booking's receipt to be sent to the email.
 */
public class ReceiptRequest {
    @SerializedName("email")
    private String email;
    @SerializedName("bookingId")
    private Long bookingId;

    public ReceiptRequest(String email, Long bookingId) {
        this.email = email;
        this.bookingId = bookingId;
    }
}
