/*
 * Guice module that declares a set binding for BookingCreationPolicy and binds the accepted credit
 * card type list to AMEX, MASTERCARD and VISA_DELTA.
 */
package com.valmelia.booking.lib.services;

import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.multibindings.Multibinder;
import com.valmelia.booking.lib.decorators.booking.BookingCreationPolicy;
import com.valmelia.booking.lib.model.CreditCardType;

import java.util.Arrays;
import java.util.List;

public class BrandingModule implements com.google.inject.Module {
    @Override
    public void configure(Binder binder) {
        // Declaring the set binder with no elements still lets the set be injected, as an empty
        // set.
        Multibinder.newSetBinder(binder, BookingCreationPolicy.class);

        binder.bind(new Key<List<CreditCardType>>(){}).toProvider(() -> {
            return Arrays.asList(CreditCardType.AMEX, CreditCardType.MASTERCARD, CreditCardType.VISA_DELTA);
        });
    }
}
