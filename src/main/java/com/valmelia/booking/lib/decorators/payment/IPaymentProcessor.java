/*
 * Contract for payment processors: call initialize with a callback first, then pay, which reports
 * its outcome to that callback.
 */
package com.valmelia.booking.lib.decorators.payment;

import com.valmelia.booking.lib.model.Booking;

public interface IPaymentProcessor {

    void pay(Booking booking);

    void initialize(PaymentCallback callback);
}
