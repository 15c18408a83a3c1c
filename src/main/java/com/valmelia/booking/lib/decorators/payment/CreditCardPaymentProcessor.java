/*
 * Completes a credit-card payment if the booking carries a card that the injected
 * CreditCardManager recognises, and reports a failure otherwise. Results go only through the
 * callback from initialize; pay itself never throws for a missing card.
 */
package com.valmelia.booking.lib.decorators.payment;

import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.Injector;

public class CreditCardPaymentProcessor extends AbstractPaymentProcessor {

    @Override
    public void pay(final Booking booking) {
        CreditCard creditCard = booking.getCreditCard();
        CreditCardManager manager = getCreditCardManager();
        manager.getCreditCards();
        // A null card short-circuits, so isCardExists is only ever asked about a real card.
        if (creditCard != null && manager.isCardExists(creditCard)) {
            onPaid(booking);
        } else {
            // The failure is passed to the callback rather than thrown. ExceptionRenderer maps
            // this code to the message_no_credit_card string.
            onFail(new ValidationException.Builder().addCode(ValidationException.ERROR_B_CREDIT_CARD_REQUIRED).build());
        }
    }

    private CreditCardManager getCreditCardManager() {
        // The manager is looked up from the Injector on every pay call rather than being stored in
        // a field.
        return Injector.getInstance().inject(CreditCardManager.class);
    }

}
