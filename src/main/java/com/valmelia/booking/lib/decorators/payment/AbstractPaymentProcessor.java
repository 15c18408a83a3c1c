/*
 * Supplies a base payment processor that keeps the callback given to initialize and passes results
 * to it through onPaid and onFail. Subclasses override pay and report the outcome through those
 * two helpers, so initialize has to run before pay.
 */
package com.valmelia.booking.lib.decorators.payment;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;

public class AbstractPaymentProcessor implements IPaymentProcessor {

    /**
     * Set only by initialize. Until then it is null, and onPaid or onFail would throw a
     * NullPointerException.
     */
    protected PaymentCallback paymentCallback;

    @Override
    public void initialize(PaymentCallback callback) {
        this.paymentCallback = callback;
    }

    protected void onPaid(Booking booking) {
        paymentCallback.onPaid(booking);
    }

    protected void onFail(BookingException exception) {
        paymentCallback.onFail(exception);
    }

    /**
     * The base pay reports nothing, so the callback is never invoked for this processor.
     */
    @Override
    public void pay(Booking booking) {
        //do nothing
    }
}
