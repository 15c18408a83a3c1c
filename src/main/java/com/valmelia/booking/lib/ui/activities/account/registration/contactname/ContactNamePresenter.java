/*
 * Validates a contact name locally, without any network call. checkName shows and then at once
 * hides the progress indicator. It then reports a non-empty name to the view through
 * onNameChecked, or shows a validation error for an empty one. In both cases it logs a
 * registration event with the outcome.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.contactname;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.BundleBuilder;

import org.apache.commons.lang3.StringUtils;

@InjectViewState
public class ContactNamePresenter extends MvpPresenter<ContactNameView> {
	public static final String TAG = "ContactNamePresenter";

    public void checkName(String newDisplayName) {
        checkNameLocal(newDisplayName);
    }

    private void checkNameLocal(String newDisplayName) {
        getViewState().showProgress();

        getViewState().hideProgress();
        // StringUtils.isNotEmpty rejects null and "" but accepts whitespace, so a name of " "
        // passes and is reported as checked.
        if (StringUtils.isNotEmpty(newDisplayName)) {
            ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_NAME, new BundleBuilder().put("success", "true").build());
            getViewState().onNameChecked(newDisplayName);
        } else {
            getViewState().showError(new ValidationException.Builder().addCode(ValidationException.ERROR_P_NAME).build());
            // The error is shown before the event is logged, the reverse of the success branch.
            ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_NAME, new BundleBuilder().put("success", "false").put("error", "local").build());
        }
    }
}
