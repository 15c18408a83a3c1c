/*
 * Validates a password locally and reports the outcome both to its view and to the registration
 * event log. setPassword is the only entry point. Valid input is passed on through passwordSet,
 * and invalid input produces showError. Each of the two paths logs one
 * REGISTRATION_EVENT_SET_PASSWORD event with a success flag.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.passwordset;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.utils.BundleBuilder;

@InjectViewState
public class PasswordSetPresenter extends MvpPresenter<PasswordSetView> {

    public static final String TAG = "PasswordSetPresenter";

    public PasswordSetPresenter() {
    }

    public void setPassword(String password) {
        try {
            // Throws ValidationException when the password is rejected, which skips the
            // passwordSet call and the success log below.
            BookingBusinessLogic.validatePassword(password);
            getViewState().passwordSet(password);

            ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_PASSWORD, new BundleBuilder()
                    .put("success", "true")
                    .build());
        } catch (ValidationException e) {
            // The error is logged as "local" because it is detected without any network call.
            getViewState().showError(e);

            ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_PASSWORD, new BundleBuilder()
                    .put("success", "false")
                    .put("error", "local")
                    .build());
        }
    }
}
