/*
 * Gson body pairing a push message id with a status string. Both are free text, stored as given,
 * with no check against any set of statuses.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Reports the delivery status of a push message.
 */
public class UpdatePushNotificationStatusRequest {
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("status")
    private String status;

    public UpdatePushNotificationStatusRequest(String messageId, String status) {
        this.messageId = messageId;
        this.status = status;
    }
}
