/*
 * Reports which parts of a booking are missing, using a bit mask that the no* methods fill.
 * getCustomErrorMessage builds an English sentence from the mask. The inherited getMessage reads
 * the field directly and therefore does not include that text, while ExceptionRenderer, which
 * calls the getter, does.
 */
package com.valmelia.booking.lib.exception;

public class DataNotConsistenceForBookingCreationException extends BookingException {

    public enum Type {
        SERVICES, PAYMENT, REFERENCES, EXTRAS;
    }

    public static final String MASK_KEY = "mask_key";
    /**
     * The flags are distinct powers of two, so any combination fits in one int without
     * overlapping.
     */
    public static final int SERVICES = 1;
    public static final int PAYMENT = 2;
    public static final int REFERENCES = 4;
    public static final int EXTRAS = 8;

    private int mask;

    @Override
    public String getCustomErrorMessage() {
        // For example, after noServices and noExtras the mask is 1|8=9, and the result is "There
        // are no services extras for booking". The words are simply joined with spaces.
        if (mask != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("There are no ");

            if ((mask & SERVICES) != 0) {
                builder.append("services ");
            }
            if ((mask & PAYMENT) != 0) {
                builder.append("payments ");
            }
            if ((mask & REFERENCES) != 0) {
                builder.append("references ");
            }
            if ((mask & EXTRAS) != 0) {
                builder.append("extras ");
            }

            builder.append("for booking");
            return builder.toString();
        }

        // With no flags set, the custom message from the builder or constructor is used instead.
        return super.getCustomErrorMessage();
    }

    /**
     * OR-ing makes repeated calls harmless, since setting a flag twice leaves the mask unchanged.
     */
    public void noServices() {
        mask |= SERVICES;
    }

    public void noPayments() {
        mask |= PAYMENT;
    }

    public void noReferences() {
        mask |= REFERENCES;
    }

    public void noExtras() {
        mask |= EXTRAS;
    }

    public int getMask() {
        return mask;
    }
}
