package com.valmelia.booking.lib.network.http.request;

/**
 * Body of booking/confirmCompletion; nothing in the app builds one.
 */
public class ConfirmBookingRequest {
}
