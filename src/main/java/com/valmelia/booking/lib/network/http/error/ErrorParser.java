package com.valmelia.booking.lib.network.http.error;

/**
 * Reads the error body of a failed call.
 */
public interface ErrorParser {

    /**
     * The message to show, or null when the body has none.
     */
    String parseError(String body);

    /**
     * The error type, e.g. "USER_ALREADY_EXISTS", or null when the body has none.
     */
    String parseErrorType(String body);
}
