/*
 * Carries authentication failures as a subtype of CommunicationException, so any catch of
 * CommunicationException also catches it; its Builder creates the instance.
 */
package com.valmelia.booking.lib.exception;

/**
 * The server rejected the credentials, or there are none to send.
 */
public class AuthenticationException extends CommunicationException {

    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String msg) {
        super(msg);
    }

    public AuthenticationException(Throwable t) {
        super(t);
    }

    public static class Builder extends ExceptionBuilder<AuthenticationException> {

        @Override
        protected AuthenticationException createInstance(Throwable exception) {
            // A non-null cause is wrapped through the Throwable constructor, and null gives an
            // exception with no cause.
            return exception != null ? new AuthenticationException(exception) : new AuthenticationException();
        }
    }
}
