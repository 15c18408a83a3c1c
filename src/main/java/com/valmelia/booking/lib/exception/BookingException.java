/*
 * Defines the base checked exception of the booking library. It carries a list of integer error
 * codes, an optional custom message, a context value and an original type string. Instances are
 * normally made through Builder (see ExceptionBuilder), which fills these fields after
 * construction. Static helpers decide whether a message, type or code is "callable" by checking
 * for phone placeholders, specific type strings or network codes.
 */
package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BookingException extends Exception {

    public static final int ERROR_UNKNOWN = -1;

    /**
     * These string constants are matched against originalType by isTypeCallable. Only three of
     * them are checked there.
     */
    public static final String ACCOUNT_IS_NOT_ACTIVATED = "ACCOUNT_IS_NOT_ACTIVATED";
    public static final String INACTIVE_ACCOUNT = "INACTIVE_ACCOUNT";
    public static final String SERVICE_IS_NOT_AVAILABLE_FOR_CONTACT = "SERVICE_IS_NOT_AVAILABLE_FOR_CONTACT";
    public static final String USER_ALREADY_EXISTS = "USER_ALREADY_EXISTS";
    public static final String PROBLEM_WITH_FLIGHT_CHECKER = "PROBLEM_WITH_FLIGHT_CHECKER";
    public static final String WRONG_FLIGHT_DETAILS = "WRONG_FLIGHT_DETAILS";
    public static final String ECHO_LOCALIZED_EXCEPTION = "ECHO_LOCALIZED_EXCEPTION";
    public static final String BOOKING_INVALID_PICKUP_TIME = "BOOKING_INVALID_PICKUP_TIME";
    public static final String EDIT_BOOKING_TIMEOUT = "EDIT_BOOKING_TIMEOUT";

    /**
     * getCode reads index 0, so it throws IndexOutOfBoundsException when this list is empty.
     */
    protected List<Integer> codes = new ArrayList<Integer>();
    protected String customErrorMessage;
    protected int context;
    protected String originalType;

    public BookingException() {
        super();
    }

    public BookingException(String customErrorMessage) {
        super(customErrorMessage);
        this.customErrorMessage = customErrorMessage;
    }

    public BookingException(String message, Throwable exception) {
        super(message, exception);
    }

    /**
     * When wrapping another BookingException, the new exception takes the same codes list object,
     * so adding a code to either one changes both. ExceptionBuilder.build later overwrites these
     * copied fields.
     */
    public BookingException(Throwable throwable) {
        super(throwable);
        if (throwable instanceof BookingException) {
            BookingException ex = (BookingException) throwable;
            this.context = ex.getContext();
            this.customErrorMessage = ex.getCustomErrorMessage();
            this.originalType = ex.getOriginalType();
            this.codes = ex.getCodes();
        }
    }

    public List<Integer> getCodes() {
        return codes;
    }

    public int getCode() {
        return codes.get(0);
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    public void setCustomErrorMessage(String msg) {
        this.customErrorMessage = msg;
    }

    public String getOriginalType() {
        return originalType;
    }

    public int getContext() {
        return context;
    }

    public void setContext(int context) {
        this.context = context;
    }

    /**
     * Commons StringUtils.indexOfAny returns -1 for a null message, so null yields false. A
     * message such as "Call [phone]" yields true.
     */
    public static boolean isMessageCallable(String msg) {
        return StringUtils.indexOfAny(msg, "[phone_sales]", "[phone_operations]", "%tel%", "[phone]") != -1;
    }

    /**
     * A null type and any type string other than the three listed all yield false.
     */
    public static boolean isTypeCallable(String type) {
        return type != null
                && (BOOKING_INVALID_PICKUP_TIME.equals(type)
                || EDIT_BOOKING_TIMEOUT.equals(type)
                || INACTIVE_ACCOUNT.equals(type));
    }

    @Override
    public String getMessage() {
        // The custom message takes priority. When it is null, the message passed to the Throwable
        // constructor is used.
        return StringUtils.defaultString(customErrorMessage, super.getMessage());
    }

    /**
     * This is true for the no-internet validation code 1031 and for the communication codes 503
     * and 5.
     */
    public static boolean isCodeCallable(int code) {
        return (ValidationException.ERROR_B_NO_INTERNET_CONNECTION == code || CommunicationException.CONNECTION_ERROR == code || CommunicationException.GOOGLE_SERVER_ERROR == code);
    }

    /**
     * Extends the raw ExceptionBuilder, so build() returns a plain BookingException.
     */
    public static class Builder extends ExceptionBuilder {

        @Override
        protected BookingException createInstance(Throwable exception) {
            // A cause is wrapped through the copying constructor only when one was given to the
            // builder.
            return exception != null ? new BookingException(exception) : new BookingException();
        }
    }
}
