package com.valmelia.booking.lib.network.http.request;

/**
 * Body of user/validateUserData; nothing in the app builds one.
 */
public class UserDetailsValidationRequest {
}
