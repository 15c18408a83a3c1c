package com.valmelia.booking.lib.exception;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Generic connection exception. Thrown on any exception related to communication with server. The original message is populated as
 * attribute of this exception. It's better to use the general public const to display errors.
 */
public class CommunicationException extends BookingException {

    /**
     * Generates on errors related with response parsing
     */
    public static final int RESPONSE_PARSING_ERROR = 4;

    /**
     * Google server issues
     */
    public static final int GOOGLE_SERVER_ERROR = 5;

    /**
     * Generates on connection errors when we have bad internet
     */
    public static final int CONNECTION_ERROR = 503;

    /**
     * 400, 403, 500 and 503 match the HTTP status numbers.
     */
    public static final int INTERNAL_SERVER_ERROR = 500;

    public static final int FORBIDDEN_ERROR = 403;

    public static final int BAD_REQUEST_ERROR = 400;


    /**
     * Creates new exception with non descriptive message
     */
    public CommunicationException() {
        super();
    }

    public CommunicationException(Throwable t) {
        super(t);
    }

    public CommunicationException(String msg) {
        super(msg);
    }

    /**
     * Emptiness is checked first because getCode reads the first entry and throws on an empty
     * list. Only the first code is considered.
     */
    public boolean isNetworkError() {
        return CollectionUtils.isNotEmpty(codes) && (getCode() == CONNECTION_ERROR || getCode() == ValidationException.ERROR_B_NO_INTERNET_CONNECTION);
    }

    /**
     * build replaces the codes, message and type that the wrapping constructor copied.
     */
    public static class Builder extends ExceptionBuilder<CommunicationException> {

        @Override
        protected CommunicationException createInstance(Throwable exception) {
            return exception != null ? new CommunicationException(exception) : new CommunicationException();
        }
    }
}
