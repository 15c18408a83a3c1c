/*
 * Extends ValidationException with a set of duplicate stops; the Builder takes the set through
 * addDuplicates and puts it on the instance it creates.
 */
package com.valmelia.booking.lib.exception;

import com.valmelia.booking.lib.model.BookingStop;

import java.util.Set;

/**
 * Validation failure of the booking's stops, holding the stops that repeat their neighbour.
 */
public class StopsValidationException extends ValidationException {

    private Set<BookingStop> duplicates;

    public StopsValidationException() {
    }

    public StopsValidationException(Throwable exception) {
        super(exception);
    }

    /**
     * Null unless the instance came from a Builder whose addDuplicates was given a set, because
     * the constructors never set this field.
     */
    public Set<BookingStop> getDuplicates() {
        return duplicates;
    }

    public static class Builder extends ExceptionBuilder<StopsValidationException> {

        private Set<BookingStop> duplicates;

        public Builder addDuplicates(Set<BookingStop> duplicates) {
            this.duplicates = duplicates;
            return this;
        }

        @Override
        protected StopsValidationException createInstance(Throwable exception) {
            StopsValidationException result = exception != null ? new StopsValidationException(exception) : new StopsValidationException();
            // The caller's set is assigned, not copied, so later changes to that set show through
            // getDuplicates.
            result.duplicates = duplicates;
            return result;
        }
    }
}
