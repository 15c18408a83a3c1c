/*
 * Maps each entity class to a constructor reference for its merger and builds a new merger on
 * every request. The map is filled once, in the private constructor of the single shared instance,
 * and is only read afterwards. createMerger looks the class up by exact equality. A subclass of a
 * registered type therefore finds nothing and throws.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.SpecialAddress;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Func0;

/**
 * Hands out the merger of each entity type. Mergers keep state while they run, so every call
 * builds a new one.
 */
public class MergerFactory {

    /**
     * Created eagerly when the class loads, so the map is full before getInstance can return it.
     */
    private static final MergerFactory INSTANCE = new MergerFactory();

    private final Map<Class<?>, Func0<? extends AbstractMerger<?>>> mergers = new HashMap<>();

    private MergerFactory() {
        mergers.put(Booking.class, BookingMerger::new);
        mergers.put(BookingExtra.class, BookingExtraMerger::new);
        mergers.put(BookingProperty.class, PropertyMerger::new);
        mergers.put(BookingService.class, BookingServiceMerger::new);
        mergers.put(Contact.class, ContactMerger::new);
        mergers.put(CreditCard.class, CreditCardMerger::new);
        mergers.put(Everything.class, EverythingMerger::new);
        mergers.put(LoyaltyCard.class, LoyaltyCardMerger::new);
        mergers.put(RatingQuestionType.class, RatingQuestionTypeMerger::new);
        mergers.put(ReferenceType.class, ReferenceTypeMerger::new);
        mergers.put(SpecialAddress.class, AddressMerger::new);
    }

    public static MergerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Throws IllegalArgumentException for a type that has no merger.
     */
    @SuppressWarnings("unchecked")
    public <T> AbstractMerger<T> createMerger(Class<T> clazz) {
        // The lookup uses the exact Class key. For example,
        // createMerger(AddCreditCardRequest.class) finds no entry even though that class extends
        // CreditCard, so it throws.
        Func0<? extends AbstractMerger<?>> merger = mergers.get(clazz);
        if (merger == null) {
            throw new IllegalArgumentException("No merger for " + clazz);
        }
        // Because of erasure this cast checks nothing at runtime. The element type rests on the
        // class-to-merger pairing made in the constructor.
        return (AbstractMerger<T>) merger.call();
    }
}
