package com.valmelia.booking.lib.model;

/**
 * Driver search state of a booking. Any other value from the server reads as null.
 */
public enum EchoStatus {
    ACCEPTED
}
