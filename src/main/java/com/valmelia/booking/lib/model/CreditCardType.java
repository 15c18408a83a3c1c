package com.valmelia.booking.lib.model;

/**
 * Card brand. JSON carries code under "type"; parcels carry the ordinal.
 */
public enum CreditCardType {
    VISA_DELTA(1),
    MASTERCARD(2),
    AMEX(3),
    DISCOVER(4),
    SWITCH_SOLO(5),
    JCB(6),
    DINERS_CLUB(7),
    UNKNOWN(0);

    private final int code;

    CreditCardType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
