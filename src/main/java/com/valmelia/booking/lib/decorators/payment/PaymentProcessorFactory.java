/*
 * Picks and instantiates the payment processor for a payment type. It uses a static registry of
 * processor classes filled through register, and adjusts the requested type according to the
 * current user's profile and a configuration flag. Each lookup creates a new instance by
 * reflection, so callers must still call initialize on the result. Any failure to find or build a
 * processor surfaces as a BookingException with ERROR_UNSUPPORTED_PAYMENT_TYPE.
 */
package com.valmelia.booking.lib.decorators.payment;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PaymentProcessorFactory {

    private static final String TAG = StringUtilities.tag(PaymentProcessorFactory.class);

    /**
     * The map is static, so it is shared by every factory instance. Registering a type a second
     * time replaces its earlier class.
     */
    private static Map<PaymentType, Class<? extends IPaymentProcessor>> processors = new HashMap<PaymentType, Class<? extends IPaymentProcessor>>();

    public static void register(PaymentType type, Class<? extends IPaymentProcessor> paymentProcessor) {
        processors.put(type, paymentProcessor);
    }

    public IPaymentProcessor getPaymentProcessor(PaymentType paymentType) throws BookingException {
        // The profile is read before the type checks because both the CREDIT override and the null
        // fallback depend on it.
        Profile profile = getLoginManager().getCurrentUser().getProfile();

        // business accounts pay by account unless they are allowed to choose the method of payment
        if(paymentType == PaymentType.CREDIT && profile == Profile.BUSINESS
                && !Configuration.getInstance().getBoolean("property_business_account_can_choose_mop", false)) {
            paymentType = PaymentType.ACCOUNT_TYPE;
        }

        // A null type only has a default for BUSINESS profiles. For any other profile this
        // NullPointerException is thrown outside the try below, so it is not turned into a
        // BookingException.
        if (paymentType == null) {
            if (getLoginManager().getCurrentUser().getProfile() != Profile.BUSINESS) {
                throw new NullPointerException("Payment type can't be null");
            } else {
                paymentType = PaymentType.ACCOUNT_TYPE;
            }
        }

        // Everything inside this block, including the missing-registration exception thrown just
        // below, is caught and replaced by a fresh BookingException with the same code. The
        // original cause is logged but not attached.
        try {
            Class<? extends IPaymentProcessor> processorClass = processors.get(paymentType);
            if (processorClass == null) {
                throw new BookingException.Builder().addCode(ValidationException.ERROR_UNSUPPORTED_PAYMENT_TYPE).build();
            }
            // Class.newInstance needs an accessible no-argument constructor on the registered
            // class. Otherwise the call fails and ends in the catch.
            return processorClass.newInstance();
        } catch (Exception e) {
            ApplicationLog.e(TAG, "error on instantiating payment processor", e);
            ApplicationLog.e(TAG, "unsupported payment type " + paymentType);
            throw new BookingException.Builder().addCode(ValidationException.ERROR_UNSUPPORTED_PAYMENT_TYPE).build();
        }
    }

    public Set<PaymentType> getAvailablePaymentTypes() {
        // This returns the map's live key set rather than a copy, so it reflects later
        // registrations.
        return processors.keySet();
    }

    public LoginManager getLoginManager() {
        return Injector.getInstance().inject(LoginManager.class);
    }
}
