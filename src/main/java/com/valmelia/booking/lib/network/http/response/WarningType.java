package com.valmelia.booking.lib.network.http.response;

/**
 * Kind of a server warning. No caller tells kinds apart, so an unknown name reads as null.
 */
public enum WarningType {
}
