/*
 * Validates credit card fields and answers prepayment questions through static methods.
 * validateCreditCard runs each check in turn and adds an error code for every failed check to one
 * lazily created ValidationException builder. It throws once at the end, so the caller sees all
 * failures together. The postcode, billing address and prepayment checks depend on flags read
 * through the statically injected BookingPropertiesProvider, which must be injected before those
 * calls.
 */
package com.valmelia.booking.lib.services;

import com.google.inject.Inject;
import com.valmelia.booking.lib.exception.ExceptionBuilder;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.CreditCardType;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class CreditCardBusinessLogic {
    @Inject
    private static BookingPropertiesProvider propertiesProvider;

    /**
     * Accepts 12 to 19 digits with no spaces or dashes; ccNumberIsValid then narrows the length by
     * card type.
     */
    private static Pattern CC_NUMBER_REGEXP = Pattern.compile("^\\d{12,19}$");
    private static Pattern CC_CVV_REGEXP = Pattern.compile("^\\d{3,4}$");

    public static void validateCreditCard(CreditCard creditCard, boolean checkCCSecureCode, boolean checkIsMatchCode) throws ValidationException {
        // A null card passes without any exception.
        if (creditCard != null) {
            ExceptionBuilder<ValidationException> builder = null;

            if (creditCard.getRemoteId() == null && !ccNumberIsValid(creditCard.getNumber())) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_NUMBER);
            }

            if (!ccTypeIsValid(creditCard)) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_SYSTEM);
            }

            if (!ccHolderNameIsValid(creditCard.getHolderName())) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_HOLDER);
            }

            // The null check comes first because ccExpiryDateIsValid hands the date straight to
            // Calendar.setTime.
            if (creditCard.getExpirationDate() == null || !ccExpiryDateIsValid(creditCard.getExpirationDate())) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_EXP_DATE);
            }

            if (checkCCSecureCode && !cvvIsValid(creditCard.getSecureCode())) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_CVV);
            }

            if (checkIsMatchCode && !cvvMatchesType(creditCard.getSecureCode(), creditCard.getType())) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_CVV_DOES_NOT_MATCH_TYPE);
            }

            // The postcode flag is read through the generic getBooleanProperty, using the same key
            // that isPostcodeForCCEnabled reads.
            if (propertiesProvider.getBooleanProperty(BookingPropertiesProvider.CHECK_POSTCODE_FOR_CREDIT_CARD, false) && !ccPostcodeIsValid(creditCard.getPostcode())) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_POSTCODE);
            }

            if (propertiesProvider.isBillingAddressForCCEnabled() && StringUtils.isBlank(creditCard.getBillingAddress())) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_CC_BILLING_ADDRESS);
            }

            if (builder != null) {
                // All collected codes are thrown together in a single exception.
                throw builder.build();
            }
        }
    }

    public static boolean ccPostcodeIsValid(String postcode) {
        return !StringUtilities.isNullOrEmpty(postcode);
    }

    public static boolean cvvIsValid(String cvv) {
        return cvv != null && CC_CVV_REGEXP.matcher(cvv).matches();
    }

    public static boolean cvvMatchesType(String cvv, CreditCardType creditCardType) {
        return cvv != null && creditCardType != null
                && ((creditCardType.equals(CreditCardType.AMEX) && cvv.length() == 4)
                || (cvv.length() == 3));
    }

    /**
     * Compares only year and month, so a card stays valid through its whole expiry month. An
     * expiry in the current month passes, and one in the previous month fails. Calendar months are
     * zero-based on both sides, so the comparison is unaffected.
     */
    public static boolean ccExpiryDateIsValid(Date expiryDate) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(expiryDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        calendar.setTime(new Date());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        return (year > currentYear || (year == currentYear && month >= currentMonth));
    }

    public static boolean ccHolderNameIsValid(String holderName) {
        return !StringUtilities.isNullOrEmpty(holderName);
    }

    private static boolean ccTypeIsValid(CreditCard creditCard) {
        final CreditCardType creditCardType = creditCard.getType();
        return creditCardType != CreditCardType.UNKNOWN;
    }

    public static boolean ccNumberIsValid(String ccNumber) {
        CreditCardType creditCardType = CreditCard.fromCardNumber(ccNumber);
        // The number must pass the digit pattern, the Luhn check, and a length allowed for the
        // type that CreditCard.fromCardNumber detects. For example, a 15-digit Luhn-valid number
        // detected as AMEX passes, but the same number detected as MASTERCARD fails because
        // MASTERCARD needs 16 digits.
        return ccNumber != null && CC_NUMBER_REGEXP.matcher(ccNumber).matches()
                && BookingBusinessLogic.isCreditCardNumberValidByLuhnAlgorithm(ccNumber)
                && ArrayUtils.contains(possibleLengthsForType(creditCardType), ccNumber.length());
    }

    private static ExceptionBuilder<ValidationException> initIfNeed(ExceptionBuilder<ValidationException> builder) {
        // Creates the builder on the first error and returns the existing one after that, so codes
        // accumulate.
        return builder == null ? new ValidationException.Builder() : builder;
    }


    /**
     * Gives the largest allowed length per type; any type other than the three listed gets 16.
     */
    public static int maxLengthForType(CreditCardType type) {
        switch (type) {
            case AMEX:
                return 15;
            case VISA_DELTA:
                return 19;
            case MASTERCARD:
                return 16;
            default:
                return 16;
        }
    }

    /**
     * Unlisted types get an empty array, which makes ccNumberIsValid reject every number of that
     * type.
     */
    public static int[] possibleLengthsForType(CreditCardType type) {
        switch (type) {
            case AMEX:
                return new int[]{15};
            case VISA_DELTA:
                return new int[]{13, 16, 19};
            case MASTERCARD:
                return new int[]{16};
            default:
                return new int[0];
        }
    }

    /**
     * Both conditions are needed: a CREDIT payment type and the server flag for individual
     * prepayment.
     */
    public static boolean isCreditPrepayment(PaymentType paymentType) {
        return paymentType == PaymentType.CREDIT && propertiesProvider.isIndividualCCPrePaymentEnabled();
    }

    /**
     * Needs both an ACCOUNT_TYPE payment type and the server flag for account prepayment.
     */
    public static boolean isAccountPrepayment(PaymentType paymentType) {
        return paymentType == PaymentType.ACCOUNT_TYPE && propertiesProvider.isAccountCCPrePaymentEnabled();
    }
}
