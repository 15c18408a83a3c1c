package com.valmelia.booking.lib.model;

/**
 * Result element of booking/getResponseTime; no caller reads any of its values.
 */
public class ResponseTime {
}
