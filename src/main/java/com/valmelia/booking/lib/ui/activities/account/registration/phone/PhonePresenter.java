/*
 * Holds the country code and the business flag for the phone step, and checks numbers first
 * locally, then on the server. onViewCreated must run before checkPhone or onPhoneSelected, which
 * use the helper and flag it stores. init must have supplied the WsClient before a locally valid
 * number is sent. Each outcome logs one REGISTRATION_EVENT_SET_PHONE event.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.PhoneWithCountryCode;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PhonePresenter extends MvpPresenter<PhoneView> {

    public static final String TAG = "PhonePresenter";
    private CountryCodeHelper countryCodeHelper;
    /**
     * Null until onViewCreated sets the default or the user picks a code; while it is null,
     * checkPhone uses an empty prefix.
     */
    private CountryCode countryCode;
    private boolean business;
    private WsClient wsClient;

    public PhonePresenter() {
    }

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public void onViewCreated(CountryCodeHelper countryCodeHelper, boolean business) {
        this.countryCodeHelper = countryCodeHelper;
        this.business = business;
        // Keeps an existing code, so a code chosen earlier is not replaced by the default when a
        // new view is created.
        if (countryCode == null) {
            setCountryCode(this.countryCodeHelper.getDefault());
        }
        int resId = business ? R.string.enter_your_phone : R.string.enter_your_mobile;
        getViewState().showEnterPhoneText(FormatUtilities.getString(resId));
    }

    public void checkPhone(String phone) {

        // The code's phone prefix is joined to the typed text with no separator: if getPhoneCode
        // returns "44" and the user types "7911", fullPhone is "447911".
        String fullPhone = new StringBuilder()
                .append(countryCode != null ? countryCode.getPhoneCode() : "")
                .append(phone)
                .toString();

        // For business accounts null is passed as the allowed types; for other accounts only
        // MOBILE is allowed.
        BookingBusinessLogic.PhoneValidationResult result = BookingBusinessLogic.validatePhoneNumber(fullPhone, business ? null : new BookingBusinessLogic.PhoneType[]{BookingBusinessLogic.PhoneType.MOBILE});
        if (result == BookingBusinessLogic.PhoneValidationResult.VALID) {
            getViewState().showProgress();
            // The request runs on the io scheduler, and results return on the main thread, where
            // the view state is updated; progress is hidden in both branches.
            wsClient.validatePhone(fullPhone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(validatePhoneResponse -> {
                        getViewState().hideProgress();
                        ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_PHONE, new BundleBuilder()
                                .put("success", "true")
                                .build());
                        getViewState().onPhoneChecked(fullPhone);
                    }, throwable -> {
                        getViewState().hideProgress();
                        ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_PHONE, new BundleBuilder()
                                .put("success", "false")
                                .put("error", "remote")
                                .build());
                        // Network failures go to showModalError with an empty message. Other
                        // BookingExceptions go to showError, and any other throwable is wrapped in
                        // a new BookingException.
                        if (throwable instanceof CommunicationException && ((CommunicationException) throwable).isNetworkError()) {
                            getViewState().showModalError((BookingException) throwable, StringUtils.EMPTY);
                        } else {
                            getViewState().showError(throwable instanceof BookingException ? (BookingException) throwable : new BookingException(throwable));
                        }
                    });
        } else {
            ValidationException.Builder validationBuilder = new ValidationException.Builder();
            // Any other result adds no code, so the exception passed to showError then carries
            // none.
            switch (result) {
                case NOT_VALID:
                    validationBuilder.addCode(ValidationException.ERROR_P_PHONE);
                    break;
                case VALID_BUT_INAPPROPRIATE:
                    validationBuilder.addCode(ValidationException.ERROR_P_PHONE_INAPPROPRIATE);
                    break;
            }
            getViewState().showError(validationBuilder.build());
            ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_PHONE, new BundleBuilder()
                    .put("success", "false")
                    .put("error", "local")
                    .build());
        }
    }

    public void onCountryCodeClicked() {
        getViewState().openCountryCodeSelector(countryCode);
    }

    public void onPhoneSelected(String phone) {
        if (StringUtils.isNotEmpty(phone)) {
            // parse splits the number into a country code and a national part. The code goes
            // through onCountryCodeSelected so the flag updates, and the national part then fills
            // the field.
            PhoneWithCountryCode phoneWithCode = countryCodeHelper.parse(phone);
            onCountryCodeSelected(phoneWithCode.getCountryCode());
            getViewState().showNationalNumber(phoneWithCode.getPhone());
        }
    }

    public void onCountryCodeSelected(CountryCode countryCode) {
        setCountryCode(countryCode);
    }

    /**
     * Updates the view on every call, also when countryCode is null.
     */
    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
        getViewState().showCountryCode(countryCode);
    }
}
