/*
 * Drives a form for adding a payment card: it fills the form from settings and the logged-in user,
 * checks fields as the user types or leaves them, and sends a valid card to the web service.
 * `init` must run before `loadData` or `addCard`, because those use the managers it stores.
 * Per-field flags record whether a field has been left once, or typed to full length. Only after
 * that do change callbacks show errors, so a field is not marked while it is first being filled.
 * Parsing of the "MM/YY" expiry is shared by saving, the save-button state and the expiry error
 * check.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import android.support.annotation.NonNull;
import android.text.Editable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardBusinessLogic;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class AddCreditCardPresenter extends MvpPresenter<AddCreditCardView> {
    /**
     * Together with `MONTH_LENGTH` and `SEPARATOR_LENGTH` this gives the only accepted expiry
     * length, 2 + 1 + 2 = 5, as in "07/29".
     */
    private static final int YEAR_LENGTH = 2;
    private static final int MONTH_LENGTH = 2;
    private static final int SEPARATOR_LENGTH = 1;
    /**
     * Set once the number reaches its type's full length or the field loses focus, and never
     * cleared, so every later edit re-checks the number.
     */
    private boolean ccNumberShouldBeChecked;
    private boolean expiryDateShouldBeChecked;
    /**
     * The focus flags here and below turn on live error checks in the matching change callbacks
     * once the field has been left once.
     */
    private boolean holderNameHadFocus;
    private boolean cvvHadFocus;
    /**
     * Reported in the save event as "scanCard" or "byHand"; once set it stays true for the
     * presenter's lifetime.
     */
    private boolean cardScanned;
    private LoginManager loginManager;
    private BookingPropertiesProvider propertiesProvider;
    private WsClient wsClient;
    private CreditCardManager creditCardManager;
    private boolean postcodeHadFocus;
    private boolean billingAddressHadFocus;

    /**
     * Stores the collaborators used by every later call; when `showNoCardWarning` is true the view
     * shows the no-card message at once.
     */
    public void init(LoginManager loginManager, BookingPropertiesProvider propertiesProvider, WsClient wsClient, CreditCardManager creditCardManager, boolean showNoCardWarning) {
        this.loginManager = loginManager;
        this.propertiesProvider = propertiesProvider;
        this.wsClient = wsClient;
        this.creditCardManager = creditCardManager;

        if (showNoCardWarning) {
            getViewState().showWarning(FormatUtilities.getString(R.string.message_no_credit_card));
        }
    }

    public void loadData() {
        // Postcode and billing-address fields are shown only when the properties enable them;
        // their checks below run only if the view reports focus or changes for them.
        getViewState().setPostcodeVisible(propertiesProvider.isPostcodeForCCEnabled());
        getViewState().setBillingAddressVisible(propertiesProvider.isBillingAddressForCCEnabled());

        // Prefills the holder name from the current user, so `loginManager` must already have a
        // logged-in user.
        getViewState().setHolderName(loginManager.getCurrentUser().getName());
        getViewState().setOnActionListener();
    }

    public void cardScanned(CreditCard creditCard) {
        cardScanned = true;
        getViewState().setCCNumber(creditCard.cardNumber);
        // Writes the month as two digits and the year as its last two digits, so month 3, year
        // 2027 becomes "03/27".
        getViewState().setExpiryDate(String.format("%02d/%s", creditCard.expiryMonth, String.valueOf(creditCard.expiryYear % 100)));
    }


    /**
     * Builds and fully validates the card first; a `ValidationException` shows the error without
     * any network call, and the progress indicator is shown only once validation passes.
     */
    public void addCard(String cardNumber, String holderName, String cardExpiry, String secureCode, String postcode, String billingAddress) {
        try {
            com.valmelia.booking.lib.model.CreditCard creditCard = createCreditCard(cardNumber, holderName, cardExpiry, secureCode, postcode, billingAddress);

            // `onInputChanged` runs the same validation but passes false as the last argument.
            CreditCardBusinessLogic.validateCreditCard(creditCard, true, true);

            getViewState().showProgress();
            // The request runs on the IO scheduler and results arrive on the main thread, so both
            // callbacks may update the view directly.
            wsClient.addCreditCard(creditCard).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (newCard) -> {
                                // The saved card returned by the service becomes the default
                                // before the view is told about it.
                                creditCardManager.setDefaultCreditCard(newCard);
                                getViewState().hideProgress();
                                getViewState().onCreditCardSaved(newCard);
                                ApplicationLog.logEvent("saveCard", new BundleBuilder()
                                        .put("type", FormatUtilities.formatCreditCardType(creditCard.getType()))
                                        .put("way_of_input", cardScanned ? "scanCard" : "byHand")
                                        .put("success", "true")
                                        .build());
                            },
                            (e) -> {
                                getViewState().hideProgress();
                                // Errors that are not already a `BookingException` are wrapped, so
                                // the view always receives a `BookingException`.
                                getViewState().showError(e instanceof BookingException ? (BookingException) e : new BookingException(e));
                                ApplicationLog.logEvent("saveCard", new BundleBuilder()
                                        .put("type", FormatUtilities.formatCreditCardType(creditCard.getType()))
                                        .put("way_of_input", cardScanned ? "scanCard" : "byHand")
                                        .put("success", "false")
                                        .build());
                            }
                    );
        } catch (ValidationException e) {
            getViewState().showError(e);
        }
    }

    /**
     * Parses the expiry before building the card, so a bad date throws before any field is set;
     * the card type is derived from the number itself.
     */
    private com.valmelia.booking.lib.model.CreditCard createCreditCard(String cardNumber, String holderName, String cardExpiry, String secureCode, String postcode, String billingAddress) throws ValidationException {
        Calendar expiryDateFromString = getExpiryDateFromString(cardExpiry);

        com.valmelia.booking.lib.model.CreditCard creditCard = new com.valmelia.booking.lib.model.CreditCard();
        creditCard.setType(CardType.fromCardNumber(cardNumber));
        creditCard.setNumber(cardNumber);
        creditCard.setHolderName(holderName);
        creditCard.setSecureCode(secureCode);
        creditCard.setPostcode(postcode);
        creditCard.setBillingAddress(billingAddress);
        creditCard.setExpirationDate(expiryDateFromString.getTime());
        return creditCard;
    }

    @NonNull
    private Calendar getExpiryDateFromString(String cardExpiry) throws ValidationException {
        validateStringLength(cardExpiry);

        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.DAY_OF_MONTH, 1);
        try {
            instance.set(Calendar.MONTH, getMonth(cardExpiry));
            instance.set(Calendar.YEAR, getYear(cardExpiry));
        } catch (NumberFormatException e) {
            throw new ValidationException.Builder().addCode(ValidationException.ERROR_CC_DATE_FORMAT).build();
        }
        return instance;
    }

    private void validateStringLength(String cardExpiry) throws ValidationException {
        // Rejects "7/29", "07/2029" and the empty string alike; only five-character input goes on
        // to parsing.
        if (cardExpiry.length() != (MONTH_LENGTH + SEPARATOR_LENGTH + YEAR_LENGTH)) {
            throw new ValidationException.Builder().addCode(ValidationException.ERROR_CC_DATE_FORMAT).build();
        }
    }

    private int getYear(String cardExpiry) {
        // Takes characters 3 and 4 as the year within the 2000s: "07/29" gives 2029.
        return Integer.valueOf(cardExpiry.substring(MONTH_LENGTH + SEPARATOR_LENGTH, MONTH_LENGTH + SEPARATOR_LENGTH + YEAR_LENGTH)) + 2000;
    }

    private int getMonth(String cardExpiry) throws ValidationException {
        // Converts the 1–12 month to Calendar's 0–11; "13" gives 12 and "00" gives -1, and both
        // exceed the range and throw.
        int month = Integer.valueOf(cardExpiry.substring(0, MONTH_LENGTH)) - 1;
        if (month < 0 || month > Calendar.DECEMBER) {
            throw new ValidationException.Builder().addCode(ValidationException.ERROR_CC_DATE_FORMAT).build();
        }
        return month;
    }

    /**
     * On each keystroke it works out the card type, limits the field length to digits plus
     * separators, and updates the icon. Reaching the type's maximum length turns on the number
     * check permanently.
     */
    public void ccNumberInputChanged(CharSequence ccnumber) {
        CardType type = CardType.fromCardNumber(ccnumber.toString());
        int maxLengthForType = CreditCardBusinessLogic.maxLengthForType(com.valmelia.booking.lib.model.CreditCard.fromCardIOType(type));
        getViewState().setCCNumberMaxLength(maxLengthForType + getNumberOfSpaces(maxLengthForType, type));
        showIcon(type);
        if (ccnumber.length() == maxLengthForType) {
            ccNumberShouldBeChecked = true;
        }
        if (ccNumberShouldBeChecked) {
            checkNumber(ccnumber.toString());
        }
    }

    // Separators inserted into the formatted number: two for AMEX, otherwise one between each group of four digits.
    private int getNumberOfSpaces(int maxLengthForType, CardType type) {
        // A type with a 16-digit maximum gives 16/4 - 1 + 0 = 3 separators, so the field allows 19
        // characters; a 19-digit maximum gives 4 - 1 + 1 = 4.
        return type == CardType.AMEX ? 2 : (maxLengthForType / 4 - 1 + ((maxLengthForType % 4 == 0) ? 0 : 1));
    }

    private void showIcon(CardType type) {
        // Only AMEX, VISA and MASTERCARD get their own icon; every other type shows the
        // unknown-card icon.
        if (type.equals(CardType.AMEX) || type.equals(CardType.VISA) || type.equals(CardType.MASTERCARD)) {
            getViewState().showCcIcon(type);
        } else {
            getViewState().showCcIcon(CardType.UNKNOWN);
        }
    }

    /**
     * Enables saving only when the card can be built and passes validation; any validation failure
     * disables it, with no message shown.
     */
    public void onInputChanged(String cardNumber, String holderName, String cardExpiry, String secureCode, String postcode, String billingAddress) {
        try {
            com.valmelia.booking.lib.model.CreditCard creditCard = createCreditCard(cardNumber, holderName, cardExpiry, secureCode, postcode, billingAddress);
            CreditCardBusinessLogic.validateCreditCard(creditCard, true, false);
            getViewState().setSaveEnabled(true);
        } catch (ValidationException e) {
            getViewState().setSaveEnabled(false);
        }
    }

    public void ccNumberLostFocus(String number) {
        ccNumberShouldBeChecked = true;
        checkNumber(number);
    }

    private void checkNumber(String number) {
        // An empty number never shows an error, so clearing the field also clears the mark.
        getViewState().showCCVError(!CreditCardBusinessLogic.ccNumberIsValid(number) && StringUtils.isNotEmpty(number));
    }

    public void holderNameLostFocus(String holderName) {
        holderNameHadFocus = true;
        checkHolderName(holderName);
    }

    private void checkHolderName(String holderName) {
        getViewState().showHolderNameError(!CreditCardBusinessLogic.ccHolderNameIsValid(holderName) && StringUtils.isNotEmpty(holderName));
    }

    public void cvvLostFocus(String cvv) {
        cvvHadFocus = true;
        checkCvv(cvv);
    }

    private void checkCvv(String cvv) {
        getViewState().showCVVError(!CreditCardBusinessLogic.cvvIsValid(cvv) && StringUtils.isNotEmpty(cvv));
    }

    public void expiryDateLostFocus(String date) {
        expiryDateShouldBeChecked = true;
        checkExpiryDate(date);
    }

    private void checkExpiryDate(String date) {
        try {
            // A parseable date is checked for validity. An unparseable one, such as a half-typed
            // "07/", is marked unless the field is empty.
            getViewState().showExpiryDateError(!CreditCardBusinessLogic.ccExpiryDateIsValid(getExpiryDateFromString(date).getTime()));
        } catch (ValidationException e) {
            getViewState().showExpiryDateError(StringUtils.isNotEmpty(date));
        }
    }

    public void postcodeLostFocus(String postcode) {
        postcodeHadFocus = true;
        checkPostcode(postcode);
    }

    private void checkPostcode(String postcode) {
        getViewState().showPostcodeError(!CreditCardBusinessLogic.ccPostcodeIsValid(postcode) && StringUtils.isNotEmpty(postcode));
    }

    public void ccHolderNameChanged(CharSequence name) {
        // Until the field has lost focus once, typing does not show holder-name errors.
        if (holderNameHadFocus) {
            checkHolderName(name.toString());
        }
    }

    public void cvvChanged(Editable cvv) {
        if (cvvHadFocus) {
            checkCvv(cvv.toString());
        }
    }

    public void expiryDateChanged(Editable date) {
        // Reaching five characters also starts expiry checks, so a complete date is checked at
        // once. After that even shorter, half-edited text is re-checked on each change.
        if (date.length() == (MONTH_LENGTH + SEPARATOR_LENGTH + YEAR_LENGTH)) {
            expiryDateShouldBeChecked = true;
        }

        if (expiryDateShouldBeChecked) {
            checkExpiryDate(date.toString());
        }
    }

    public void postcodeChanged(Editable text) {
        if (postcodeHadFocus) {
            checkPostcode(text.toString());
        }
    }

    public void billingAddressChanged(Editable text) {
        if (billingAddressHadFocus) {
            checkBillingAddress(text.toString());
        }
    }

    private void checkBillingAddress(String text) {
        // Unlike the other fields, the billing address is marked whenever it is empty, and its
        // content is not checked beyond that.
        getViewState().showBillingAddressError(StringUtils.isEmpty(text));
    }

    public void billingAddressLostFocus(String address) {
        billingAddressHadFocus = true;
        checkBillingAddress(address);
    }
}
