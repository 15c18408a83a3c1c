/*
 * Handles login for one AuthFragment page, checking the entered credentials before any network
 * work. It then logs in, starts a sync and sends a notification on a background thread, reporting
 * progress, success or errors to the view on the main thread. It also picks the password-reset
 * screen by user type and resends an activation link by registering again. init must run before
 * login or onResendClick, because both use the collaborators it stores.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class AuthPresenter extends MvpPresenter<AuthView> {

    private static final String TAG = "AuthPresenter";

    /**
     * setUserType sets this and only onRemindPasswordClicked reads it; login takes the type as an
     * argument instead.
     */
    private int currentUserType;

    private LoginManager loginManager;
    private SyncProcessor syncProcessor;
    private SyncProcessor.SyncNotificator notificator;
    private WsClient wsClient;

    public void init(
            LoginManager loginManager,
            SyncProcessor syncProcessor,
            SyncProcessor.SyncNotificator notificator,
            WsClient wsClient) {

        this.loginManager = loginManager;
        this.syncProcessor = syncProcessor;
        this.notificator = notificator;
        this.wsClient = wsClient;
    }

    public void login(int userType, String email, String password, String accountNumber) {

        // Business details carry the account number; any other type builds a private profile with
        // a null account number.
        UserDetails userDetails =
                userType == AuthFragment.USER_BUSINESS ?
                        LoginManager.createUserDetails(Profile.BUSINESS, accountNumber, email, password)
                        : LoginManager.createUserDetails(Profile.PRIVATE, null, email, password);

        try {

            // If validation fails, doLogin is never reached.
            loginManager.preloginValidation(userDetails);
            doLogin(userDetails);
        } catch (ValidationException e) {
            handleValidationError(e);
        }
    }

    private void handleValidationError(ValidationException e) {

        // The flags start false, so a field not named in this exception has its error mark
        // cleared. For example, codes holding only the e-mail code give number false, e-mail true
        // and password false. The exception is then also shown inline.
        boolean noAccountNumber = false;
        boolean noEmail = false;
        boolean noPassword = false;

        for (Integer errorCode : e.getCodes()) {

            // validation codes: 1012 account number, 1013 e-mail, 1016 password
            switch (errorCode) {

                case ValidationException.ERROR_P_AC_NUMBER:
                    noAccountNumber = true;
                    break;
                case ValidationException.ERROR_P_EMAIL:
                    noEmail = true;
                    break;
                case ValidationException.ERROR_P_EMPTY_PASSWORD:
                    noPassword = true;
            }
        }

        getViewState().showNumberError(noAccountNumber);
        getViewState().showEmailError(noEmail);
        getViewState().showPasswordError(noPassword);
        getViewState().showError(e);
    }


    private void doLogin(UserDetails requestDetails) {

        getViewState().showProgress();

        // Login, sync start and broadcast run in that order on the io scheduler. If login throws,
        // the later steps are skipped and the error handler runs on the main thread.
        Observable.fromCallable(() -> {

            loginManager.login(requestDetails);

            syncProcessor.launchSynchronisation();
            notificator.sendBroadcastNotification();

            return null;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        value -> {
                            getViewState().hideProgress();
                            getViewState().loginSuccess();
                        },
                        error -> {
                            getViewState().hideProgress();
                            // Any error that is not a BookingException is wrapped, so that
                            // showError can read its original type.
                            showError(error instanceof BookingException
                                    ? (BookingException) error : new BookingException(error));
                        }
                );
    }

    private void showError(BookingException e) {

        // Not-activated accounts get the dialog with a resend button. Inactive-account, localized
        // and network errors go to a modal dialog, and everything else shows as the inline
        // warning.
        if ("ACCOUNT_IS_NOT_ACTIVATED".equals(e.getOriginalType())){
            getViewState().showAccountNotActivatedError(e);
        } else if ("INACTIVE_ACCOUNT".equals(e.getOriginalType()) ||
                "ECHO_LOCALIZED_EXCEPTION".equals(e.getOriginalType()) ||
                        (e instanceof CommunicationException
                                && ((CommunicationException) e).isNetworkError())) {
            getViewState().showModalError(e);
        } else {
            getViewState().showError(e);
        }
    }

    public void onRemindPasswordClicked(String email) {

        if (currentUserType == AuthFragment.USER_BUSINESS) {
            getViewState().openBusinessPasswordReset(email);
        } else {
            getViewState().openPrivatePasswordReset(email);
        }
    }

    public void setUserType(int userType) {

        currentUserType = userType;

        // Only the business type shows the account number field.
        boolean accountNumberVisible = userType == AuthFragment.USER_BUSINESS;

        getViewState().setAccountNumberVisible(accountNumberVisible);
    }

    public void onResendClick(String accountNumber,
                              String email,
                              String password) {

        getViewState().showProgress();
        // Registers a business profile again with the entered values and empty strings for the
        // other two fields. On success it only hides progress and logs an event, and a failure is
        // shown as a modal error.
        wsClient.register(UserDetails.createUserDetails(
                Profile.BUSINESS, accountNumber, email, "", "", password),
                password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        value -> {
                            getViewState().hideProgress();
                            ApplicationLog.logEvent("RegistrationBAResendLink", null);
                        },
                        error -> {
                            getViewState().hideProgress();
                            getViewState().showModalError(new BookingException(error));
                        }
                );
    }
}
