package com.valmelia.booking.lib.network.http.request;

import com.valmelia.booking.lib.model.CreditCard;

/**
 * A card to register on the server; its JSON is the card's own.
 */
public class AddCreditCardRequest extends CreditCard {

    public AddCreditCardRequest(CreditCard creditCard) {
        super(creditCard);
    }
}
