/*
 * Drives the profile editing screen: it loads the signed-in user into the view, lets the user pick
 * a phone country code, and validates and saves a new name and phone. init must run before any
 * other method, because every path reads loginManager or countryCodeHelper. The countryCode field
 * is shared state: showUserDetails or onCountrySelected set it, onCountryCodeClicked shows it, and
 * onSaveClicked puts it in front of the typed phone. All view output goes through getViewState(),
 * and every save click ends in exactly one saveNewProfile event whose success value records the
 * outcome.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.PhoneWithCountryCode;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ProfileEditorPresenter extends MvpPresenter<ProfileEditorView> {

    /**
     * Set only by init and null until then, so onViewCreated and onSaveClicked depend on init
     * having run.
     */
    LoginManager loginManager;
    CountryCodeHelper countryCodeHelper;

    /**
     * Null until a stored phone is parsed or a country is picked; while null, onSaveClicked sends
     * the phone with no prefix.
     */
    private CountryCode countryCode;

    public void init(LoginManager loginManager, CountryCodeHelper countryCodeHelper) {
        this.loginManager = loginManager;
        this.countryCodeHelper = countryCodeHelper;
    }

    public void onViewCreated() {
        // Each emitted UserDetails is handled on the main thread so the view can be updated
        // directly; the subscription is not kept.
        loginManager.getCurrentUserAsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userDetails -> showUserDetails(userDetails));
    }

    private void showUserDetails(UserDetails details) {
        getViewState().showProfileMail(details.getEmail());
        // The e-mail is shown but locked, and the account name below is treated the same way.
        getViewState().setProfileMailEnabled(false);
        getViewState().showProfileName(details.getName());

        String phone = details.getPhone();
        // A blank stored phone skips parsing, so countryCode keeps whatever it held before and the
        // raw value is shown as it is.
        if (StringUtils.isNotBlank(phone)) {
            // Splits the stored number into a country code and a local part; the view shows them
            // in separate fields, and onSaveClicked joins them again.
            PhoneWithCountryCode parsed = countryCodeHelper.parse(phone);
            countryCode = parsed.getCountryCode();
            phone = parsed.getPhone();
        }
        getViewState().showProfileCountryCode(countryCode);
        getViewState().showProfilePhone(phone);

        getViewState().showProfileAccountName(details.getAccountName());
        getViewState().setProfileAccountNameEnabled(false);
        // The account name row is visible only for business users and is read-only in every case.
        getViewState().setProfileAccountNameVisible(details.isBusiness());
    }

    public void onChangePasswordClicked() {
        getViewState().showNewPasswordEditor();
        ApplicationLog.logEvent("changePassword", null);
    }

    public void onSaveClicked(String name, String phone) {
        getViewState().hideError();

        // Rebuilds the full number from the chosen code and the local part, e.g. a code whose
        // non-spaced form is "+49" and the input "1701234" give "+491701234"; this joined value is
        // the one validated and stored.
        if (countryCode != null)
            phone = countryCode.getPhoneCodeNonSpaced() + phone;

        boolean valid = true;
        boolean nameValid = BookingBusinessLogic.isNameValid(name);

        // The phone is validated only when the name passes, so a bad name hides any phone problem.
        if (nameValid) {
            BookingBusinessLogic.PhoneValidationResult result;
            // Private profiles accept only mobile numbers; every other profile passes a null type
            // array to validatePhoneNumber.
            if (loginManager.getCurrentUser().getProfile() == Profile.PRIVATE)
                result = BookingBusinessLogic.validatePhoneNumber(phone,
                        new BookingBusinessLogic.PhoneType[]{BookingBusinessLogic.PhoneType.MOBILE});
            else
                result = BookingBusinessLogic.validatePhoneNumber(phone, (BookingBusinessLogic.PhoneType[]) null);

            switch (result) {
                case VALID:
                    break;
                case NOT_VALID:
                    valid = false;
                    getViewState().showErrorMessage(FormatUtilities.getString(R.string.error_p_phone));
                    break;
                case VALID_BUT_INAPPROPRIATE:
                    valid = false;
                    getViewState().showErrorMessage(FormatUtilities.getString(R.string.error_p_phone_inappropriate));
                    break;
                // Any other result blocks the save without showing a message.
                default:
                    valid = false;
                    break;
            }

            if (valid) {
                // The name and the prefixed phone are written into the object from getCurrentUser
                // before the request runs, and they stay there whether the request succeeds or
                // fails.
                UserDetails userDetails = loginManager.getCurrentUser();
                userDetails.setName(name);
                userDetails.setPhone(phone);
                // The request runs on the io scheduler and delivers on the main thread;
                // doOnSubscribe shows progress when subscription starts, and both callbacks hide
                // it before reporting.
                loginManager.profileChangedAsObservable(userDetails)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> getViewState().showProgress())
                        .subscribe(
                                b -> {
                                    getViewState().hideProgress();
                                    getViewState().profileUpdated();
                                    ApplicationLog.logEvent("saveNewProfile", new BundleBuilder()
                                            .put("success", "true")
                                            .build());
                                },
                                e -> {
                                    getViewState().hideProgress();
                                    // The raw throwable is wrapped in a BookingException before it
                                    // reaches the view.
                                    getViewState().showError(new BookingException(e));
                                    ApplicationLog.logEvent("saveNewProfile", new BundleBuilder()
                                            .put("success", "false")
                                            .build());
                                }
                        );
            } else
                ApplicationLog.logEvent("saveNewProfile", new BundleBuilder()
                        .put("success", "false")
                        .build());
        } else {
            getViewState().showErrorMessage(FormatUtilities.getString(R.string.error_p_name));
            ApplicationLog.logEvent("saveNewProfile", new BundleBuilder()
                    .put("success", "false")
                    .build());
        }

        // The phone error is only flagged when the name passed validation
        getViewState().showNameError(!nameValid);
        // Both flags are sent right away, before the asynchronous save finishes; a valid name with
        // a NOT_VALID phone gives name error false and phone error true, and an invalid name gives
        // true and false.
        getViewState().showPhoneError(nameValid && !valid);
    }

    public void onCountryCodeClicked() {
        // Passes the current code, which is null if none has been parsed or picked yet.
        getViewState().showCountryCodeSelector(countryCode);
    }

    public void onCountrySelected(CountryCode countryCode) {
        this.countryCode = countryCode;
        getViewState().showProfileCountryCode(countryCode);
        // Empties the phone field, since the local part typed for the previous code is dropped.
        getViewState().showProfilePhone(null);
        // Fires once, 300 ms later on the main thread, to move focus to the phone field; the
        // subscription is not kept.
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> getViewState().setPhoneFocused());
    }
}
