package com.valmelia.booking.lib.network.http.request;

/**
 * Body of booking/confirmCompletionWithDefaultGrats; nothing in the app builds one.
 */
public class ConfirmRequest {
}
