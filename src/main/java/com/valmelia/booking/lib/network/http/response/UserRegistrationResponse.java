package com.valmelia.booking.lib.network.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a registration request: the template of the SMS that will carry the confirmation code.
 */
public class UserRegistrationResponse {
    @SerializedName("mobileNotificationTextTemplate")
    public String mobileNotificationTextTemplate;
}
