/*
 * Receives the outcome of IPaymentProcessor.pay: the paid booking on success, or a
 * BookingException carrying error codes on failure.
 */
package com.valmelia.booking.lib.decorators.payment;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;

public interface PaymentCallback {

    void onPaid(Booking booking);

    void onFail(BookingException e);
}
