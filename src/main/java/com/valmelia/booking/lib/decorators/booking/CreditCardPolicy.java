package com.valmelia.booking.lib.decorators.booking;

import com.google.inject.Inject;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Rejects booking creation while a credit card is required, by the app configuration or by the
 * server's booking settings, and the user has no saved card.
 */
public class CreditCardPolicy implements BookingCreationPolicy {

    @Inject
    private CreditCardManager creditCardManager;

    @Inject
    private BookingPropertiesProvider propertiesProvider;

    @Override
    public void check() throws ValidationException {
        boolean required = Configuration.getInstance().isCreditCardRequired() || propertiesProvider.isCreditCardRequired();
        if (required && CollectionUtils.isEmpty(creditCardManager.getCreditCards())) {
            throw new ValidationException.Builder().addCode(ValidationException.ERROR_B_CREDIT_CARD_REQUIRED).build();
        }
    }

    @Override
    public int getOrder() {
        return 20;
    }
}
