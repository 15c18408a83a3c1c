/*
 * Contract for one pre-booking check that throws BookingException on failure, plus its ordering
 * value.
 */
package com.valmelia.booking.lib.decorators.booking;

import com.valmelia.booking.lib.exception.BookingException;

public interface BookingCreationPolicy {
    void check() throws BookingException;

    int getOrder();
}
