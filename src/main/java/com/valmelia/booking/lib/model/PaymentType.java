/*
 * Lists the payment methods, each with an int code from 0 to 3 that lookup uses to find it by
 * number.
 */
package com.valmelia.booking.lib.model;

public enum PaymentType {
	ACCOUNT_TYPE(0),
    CREDIT(1),
    CASH(2),
    PAYPAL(3);

    public static final int INVALID = -1;
    private final int code;

    private PaymentType(final int code) {
        this.code = code;
    }

    /**
     * Maps codes 0 to 3 to their constants and returns null for any other code, including INVALID
     * (-1).
     */
    public static PaymentType lookup(final int code) {
        switch (code) {
            case 0:
                return ACCOUNT_TYPE;
            case 1:
                return CREDIT;
            case 2:
                return CASH;
            case 3:
                return PAYPAL;
        }
        return null;
    }

    public int code() {
        return code;
    }
}
