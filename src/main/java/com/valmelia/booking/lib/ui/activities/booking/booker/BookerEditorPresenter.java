/*
 * Keeps the booker form's state: the Passenger being edited, the chosen country code, and the
 * helpers given through init. onViewCreated splits the stored phone into code and local number and
 * pushes every field to the view state. complete writes the form back, joins code and number, and
 * validates with BookingBusinessLogic; the view then gets either the passenger or per-field error
 * flags and a rendered message. init must run before onViewCreated, complete and validate, since
 * they all use the helpers.
 */
package com.valmelia.booking.lib.ui.activities.booking.booker;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.PhoneWithCountryCode;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.utils.CountryCodeHelper;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@InjectViewState
public class BookerEditorPresenter extends MvpPresenter<BookerEditorView> {

    private BookingPropertiesProvider propertiesProvider;
    /**
     * The same instance the fragment passed in; complete changes it in place, so the object handed
     * back to the view is the edited one.
     */
    private Passenger passenger;
    /**
     * Stays null until a stored phone is parsed or a code is picked; while it is null, complete
     * adds no prefix.
     */
    private CountryCode countryCode;
    private CountryCodeHelper countryCodeHelper;

    public void init(BookingPropertiesProvider propertiesProvider, CountryCodeHelper countryCodeHelper) {
        this.propertiesProvider = propertiesProvider;
        this.countryCodeHelper = countryCodeHelper;
    }

    public void onViewCreated(Passenger passenger) {
        this.passenger = passenger;
        String phone = passenger.getPhone();
        // A blank phone skips parsing, so the country code is not touched and the raw value is
        // shown.
        if (StringUtils.isNotBlank(phone)) {
            PhoneWithCountryCode phoneWithCountryCode = this.countryCodeHelper.parse(phone);
            countryCode = phoneWithCountryCode.getCountryCode();
            phone = phoneWithCountryCode.getPhone();
        }

        getViewState().showPassengerName(passenger.getFullName());
        getViewState().showPassengerPhone(phone);
        getViewState().showPassengerCountryCode(countryCode);
        getViewState().showPassengerPassport(passenger.getPassport());
        // Visibility follows the same flag that complete passes to validation, so a hidden
        // passport is never required.
        getViewState().setPassportVisible(propertiesProvider.isPassportRequired());
        getViewState().showPassengerMail(passenger.getEmail());
    }

    public void onCountryCodeClick() {
        getViewState().openCountryCodeSelector(countryCode);
    }

    public void complete(String name, String phone, String passport, String mail) {
        this.passenger.setFullName(name);
        this.passenger.setEmail(mail);
        // The prefix and the number are joined as strings, so code "44" and input "2071234567"
        // store "442071234567"; without a code the number is stored as typed.
        this.passenger.setPhone((countryCode != null ? countryCode.getPhoneCode() : "") + phone);
        this.passenger.setPassport(passport);

        // The fields are written before validation, so after a failure the passenger still holds
        // the rejected values.
        try {
            BookingBusinessLogic.validatePassenger(passenger, propertiesProvider.isPassportRequired());
            getViewState().complete(passenger);
        } catch (ValidationException e) {
            handleValidationException(e);
        }
    }

    private void handleValidationException(ValidationException e) {
        // All four flags are always sent, so a field fixed since the last attempt has its error
        // cleared. Codes outside the four cases set nothing, and repeated codes are harmless.
        boolean nameError = false;
        boolean phoneError = false;
        boolean passportError = false;
        boolean mailError = false;

        // Map validation codes to the fields they refer to
        for (int code : e.getCodes()) {
            switch (code) {
                case ValidationException.ERROR_PASSENGER_NAME:
                    nameError = true;
                    break;
                case ValidationException.ERROR_PASSENGER_PASSPORT:
                    passportError = true;
                    break;
                case ValidationException.ERROR_PASSENGER_PHONE:
                    phoneError = true;
                    break;
                case ValidationException.ERROR_PASSENGER_EMAIL:
                    mailError = true;
                    break;
            }
        }

        getViewState().showNameError(nameError);
        getViewState().showPhoneError(phoneError);
        getViewState().showPassportError(passportError);
        getViewState().showMailError(mailError);


        getViewState().showErrorMessage(new ExceptionRenderer().getUiMessage(e));
    }

    public void onCountryCodeSelected(CountryCode countryCode) {
        this.countryCode = countryCode;
        getViewState().showPassengerCountryCode(countryCode);
        // The local number is cleared because it was entered for the previous code.
        getViewState().showPassengerPhone(null);
        // Focus and keyboard are requested 300 ms later on the main thread, not right away.
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(a -> getViewState().setPhoneFocused());
    }

    /**
     * Name and phone must be non-empty, and passport only when required. For example, with
     * passport not required, name "A", phone "1" and an empty passport give true.
     */
    public boolean validate(CharSequence name, CharSequence passport, CharSequence phone) {
        return StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(phone) && (!propertiesProvider.isPassportRequired() || StringUtils.isNotEmpty(passport));
    }
}
