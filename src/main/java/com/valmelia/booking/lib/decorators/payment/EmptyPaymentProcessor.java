package com.valmelia.booking.lib.decorators.payment;

import com.valmelia.booking.lib.model.Booking;

/**
 * For payment types settled outside the app (cash, account): nothing to charge, so the booking is
 * reported as paid at once.
 */
public class EmptyPaymentProcessor extends AbstractPaymentProcessor {

    @Override
    public void pay(Booking booking) {
        onPaid(booking);
    }
}
