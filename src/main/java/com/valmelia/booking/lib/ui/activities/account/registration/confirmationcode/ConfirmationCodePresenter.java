/*
 * Runs the confirmation step of registration. init stores the web client and the properties
 * provider, then sets the prompt and masking for either code mode or password mode; updateData
 * records the email. confirmCode checks the input, sends the email and code on an IO thread and
 * reports back on the main thread. init must run before confirmCode, and updateData should run
 * before it, because every field starts as null. An incoming SMS is parsed with the last template
 * received and fills in the code field.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.ConfirmPersonalRegistrationRequest;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.SmsHelper;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ConfirmationCodePresenter extends MvpPresenter<ConfirmationCodeView> {

    public static final String TAG = "ConfirmationCodePresent";

    private BookingPropertiesProvider bookingPropertiesProvider;
    private WsClient wsClient;
    private String email;
    private String template;

    public void init(WsClient wsClient, BookingPropertiesProvider bookingPropertiesProvider) {
        this.wsClient = wsClient;
        this.bookingPropertiesProvider = bookingPropertiesProvider;

        // The flag picks the mode: true asks for a confirmation code and hides the masking toggle,
        // false asks for a password, masks it and shows the toggle.
        int text = bookingPropertiesProvider.isVerificationCodeEnabled() ? R.string.enter_the_confirmation_code : R.string.enter_the_confirmation_password;
        getViewState().showMessage(FormatUtilities.getString(text));
        getViewState().setHidePasswordButtonEnabled(!bookingPropertiesProvider.isVerificationCodeEnabled());
    }


    public void updateData(String email) {
        this.email = email;
    }

    /**
     * Both branches have the same shape. Empty input, either null or "", shows a validation error
     * and sends nothing. Otherwise progress is shown and then hidden in both callbacks. Code mode
     * calls confirmOldRegistration with a request object and logs analytics events; password mode
     * calls confirmRegistration with the raw values and logs nothing.
     */
    public void confirmCode(final String code) {
        if (bookingPropertiesProvider.isVerificationCodeEnabled()) {
            if (StringUtils.isEmpty(code)) {
                showValidationException(ValidationException.ERROR_INCORRECT_CONFIRMATION_CODE);
                return;
            }
            getViewState().showProgress();

            wsClient.confirmOldRegistration(new ConfirmPersonalRegistrationRequest(email, code))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(wsResponse -> {
                        getViewState().hideProgress();
                        // onCodeChecked is one-shot in the view state, so the success is delivered
                        // once and not replayed when the view reattaches.
                        getViewState().onCodeChecked(code);
                        ApplicationLog.logEvent("RegistrationCACodeSet",
                                new BundleBuilder()
                                        .put("success", "true")
                                        .build());
                    }, throwable -> {
                        getViewState().hideProgress();
                        // Every failure is logged as success=false with error=remote, including
                        // network errors and the already-exists case that then goes on as a
                        // success.
                        ApplicationLog.logEvent("RegistrationCACodeSet",
                                new BundleBuilder()
                                        .put("success", "false")
                                        .put("error", "remote")
                                        .build());
                        // The checks run in this order. A CommunicationException flagged as a
                        // network error opens a modal error with an empty title. A server error of
                        // type USER_ALREADY_EXISTS counts as passing, so onCodeChecked fires just
                        // as on success. Anything else, including exceptions that are not
                        // CommunicationException, becomes an incorrect-code validation error.
                        if (throwable instanceof CommunicationException && ((CommunicationException) throwable).isNetworkError()) {
                            getViewState().showModalError((BookingException) throwable, "");
                        } else if (throwable instanceof CommunicationException
                                && "USER_ALREADY_EXISTS".equals(((CommunicationException) throwable).getOriginalType())) {
                            getViewState().onCodeChecked(code);
                        } else {
                            showValidationException(ValidationException.ERROR_INCORRECT_CONFIRMATION_CODE);
                        }
                    });
        } else {
            if (StringUtils.isEmpty(code)) {
                showValidationException(ValidationException.ERROR_INCORRECT_PASSWORD);
                return;
            }
            getViewState().showProgress();
            wsClient.confirmRegistration(email, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(wsResponse -> {
                        getViewState().hideProgress();
                        getViewState().onCodeChecked(code);
                    }, throwable -> {
                        getViewState().hideProgress();
                        // Same order as in code mode, except that the final fallback reports an
                        // incorrect password.
                        if (throwable instanceof CommunicationException && ((CommunicationException) throwable).isNetworkError()) {
                            getViewState().showModalError((BookingException) throwable, "");
                        } else if (throwable instanceof CommunicationException
                                && "USER_ALREADY_EXISTS".equals(((CommunicationException) throwable).getOriginalType())) {
                            getViewState().onCodeChecked(code);
                        } else {
                            showValidationException(ValidationException.ERROR_INCORRECT_PASSWORD);
                        }
                    });
        }
    }

    private void showValidationException(int code) {
        // Wraps a single error code in a ValidationException. showError is one-shot, so the error
        // is shown once and not replayed when the view reattaches.
        getViewState().showError(new ValidationException.Builder().addCode(code).build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and goes through the view state like every other command, so
        // it reaches any attached view.
        getViewState().unregisterSmsReceiver();
    }

    public void onSmsReceived(String message) {
        // template stays null until onTemplateReceived runs, so the template needs to arrive
        // before any SMS is handled. The extracted code is only written into the field; the user
        // still has to submit it.
        String code = SmsHelper.getCodeFromTemplate(message, template);
        getViewState().setConfirmationCode(code);
    }

    public void onTemplateReceived(String template) {
        this.template = template;
    }

}
