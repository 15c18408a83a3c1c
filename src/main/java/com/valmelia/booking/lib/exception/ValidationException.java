/*
 * Declares the numeric validation error codes and a Builder that produces ValidationException
 * instances carrying them. The codes are stored in the inherited codes list. ExceptionRenderer
 * maps most of them to user messages through one switch, together with the CommunicationException
 * codes.
 */
package com.valmelia.booking.lib.exception;

public class ValidationException extends BookingException {

    /**
     * The codes run from 1001 upward with gaps at 1022, 1023 and 1049 to 1052. They must not
     * collide with each other or with the CommunicationException codes, because ExceptionRenderer
     * switches over both sets.
     */
    public static final int ERROR_B_PICKUP = 1001;
    public static final int ERROR_B_DROP = 1002;
    public static final int ERROR_B_PICKUP_DUPLICATIONS = 1003;
    public static final int ERROR_B_PICKUP_TIME = 1004;
    public static final int ERROR_PASSENGER_EMAIL = 1005;
    public static final int ERROR_PASSENGER_PHONE = 1006;
    public static final int ERROR_PASSENGER_NAME = 1007;
    public static final int ERROR_CC_NUMBER = 1008;
    public static final int ERROR_CC_HOLDER = 1009;
    public static final int ERROR_CC_EXP_DATE = 1010;
    public static final int ERROR_CC_CVV = 1011;
    public static final int ERROR_P_AC_NUMBER = 1012;
    public static final int ERROR_P_EMAIL = 1013;
    public static final int ERROR_P_PHONE = 1014;
    public static final int ERROR_P_NAME = 1015;
    public static final int ERROR_P_EMPTY_PASSWORD = 1016;
    public static final int ERROR_REMIND_PHONE = 1017;
    public static final int ERROR_REMIND_CODE = 1018;
    public static final int ERROR_B_REFERENCE = 1019;
    public static final int ERROR_FAV_INC_ALIAS = 1020;
    public static final int ERROR_FAV_DUP_ALIAS = 1021;
    public static final int ERROR_B_DIRECTED_BOOKING = 1024;
    public static final int ERROR_B_EMPTY_SERVICE = 1025;
    public static final int ERROR_CHANGE_PASS_EMPTY_PASSWORD = 1026;
    public static final int ERROR_PASSWORD_WRONG_LENGTH = 1027;
    public static final int ERROR_CHANGE_PASS_DIFFERENT_PASSWORD = 1028;
    public static final int ERROR_B_UNKNOWN_DESTINATION_BOOKING = 1029;
    public static final int ERROR_P_EMPTY_PHONE = 1030;
    /**
     * Besides the renderer, this code is checked by BookingException.isCodeCallable and
     * CommunicationException.isNetworkError.
     */
    public static final int ERROR_B_NO_INTERNET_CONNECTION = 1031;
    public static final int ERROR_B_CREDIT_CARD_REQUIRED = 1032;
    public static final int ERROR_B_AIRPORT_MEETING_TYPE_IS_EMPTY = 1033;
    public static final int ERROR_B_NEED_PICKUP_SELECT_TIME = 1034;
    /**
     * PaymentProcessorFactory raises this code both for unregistered types and for failed
     * instantiation.
     */
    public static final int ERROR_UNSUPPORTED_PAYMENT_TYPE = 1035;
    public static final int ERROR_CHANGE_PASS_PASSWORD_CONTAINS_SPACES = 1036;
    public static final int ERROR_REMIND_EMAIL = 1037;
    public static final int ERROR_B_EMPTY_FLIGHT_NUMBER = 1038;
    public static final int ERROR_B_DROP_DUPLICATIONS = 1039;
    /**
     * The renderer has no case for this code, so it is shown as error_unknown.
     */
    public static final int ERROR_B_WRONG_HOLD_OFF_TIME = 1041;
    public static final int ERROR_P_PHONE_INAPPROPRIATE = 1042;
    public static final int ERROR_PASSENGER_PASSPORT = 1043;
    public static final int ERROR_CC_SYSTEM = 1044;
    public static final int ERROR_CC_CVV_DOES_NOT_MATCH_TYPE = 1045;
    public static final int ERROR_PASSENGER_EMAIL_AND_PHONE = 1046;
    public static final int ERROR_PASSENGER_NAME_AND_PHONE = 1047;
    public static final int ERROR_PASSENGER_INFO = 1048;
    /**
     * 1040 is declared out of numeric order, between 1048 and 1053.
     */
    public static final int ERROR_CC_POSTCODE = 1040;
    public static final int ERROR_CC_DATE_FORMAT = 1053;
    public static final int ERROR_INCORRECT_PASSWORD = 1054;
    public static final int ERROR_INCORRECT_CONFIRMATION_CODE = 1055;
    public static final int ERROR_NO_REFERENCES_FOUND = 1056;
    public static final int ERROR_CC_BILLING_ADDRESS = 1057;
    public static final int ERROR_B_CC_EXP_DATE = 1058;


    /**
     * Leaves the codes list empty and the message null until a builder fills them.
     */
    public ValidationException() {
    }

    public ValidationException(String msg) {
        super(msg);
    }

    public ValidationException(Throwable exception) {
        super(exception);
    }

    /**
     * Unlike BookingException.Builder, this builder is parameterised, so build() returns a
     * ValidationException without a cast.
     */
    public static class Builder extends ExceptionBuilder<ValidationException> {

        @Override
        protected ValidationException createInstance(Throwable exception) {
            return exception != null ? new ValidationException(exception) : new ValidationException();
        }
    }
}
