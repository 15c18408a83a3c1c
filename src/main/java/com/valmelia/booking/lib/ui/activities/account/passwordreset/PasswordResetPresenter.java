/*
 * Holds the reset form's email, account number, account name and user type, and drives the reset
 * request. sendRecoveryButtonClicked validates the email, then resetPassword calls wsClient.remind
 * on an IO thread and reports through onFinishRequest on the main thread. init must have supplied
 * the WsClient before any request is sent. All output goes through getViewState(), so the
 * generated view state queues each command for replay. onOkClicked and onBackPressed pass the
 * stored values to openLoginScreen and then clear them.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PasswordResetPresenter extends MvpPresenter<PasswordResetView> {
    public static final String TAG = "PasswordResetPresenter";

    private WsClient wsClient;

    String email;
    String accountNumber;
    String accountName;
    int userType;

    public String getEmail() {
        return email;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
        // Re-renders right away with the stored email, account name and user type.
        getViewState().updateView(email, accountName, userType);
    }

    public void setAccountName(String accountName) {
        // Does not re-render. The new name appears on the next updateView, such as one from
        // onViewCreated or setAccountNumber.
        this.accountName = accountName;
    }

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public void resetPassword(String email, String accountNumber, int userType) {
        this.email = email;
        this.accountNumber = accountNumber;
        this.userType = userType;
        getViewState().showProgress();
        // defaultString sends a null account number as an empty string. The call runs on the IO
        // scheduler, results arrive on the main thread, and errors that are not BookingException
        // are wrapped in one.
        wsClient.remind(email, StringUtils.defaultString(accountNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onFinishRequest(userType, null),
                        e -> onFinishRequest(userType, e instanceof BookingException ? (BookingException) e : new BookingException(e))
                );
    }

    public void setData(String email, String accountNumber, int userType) {
        this.email = email;
        this.accountNumber = accountNumber;
        this.userType = userType;
    }

    public void onViewCreated() {
        getViewState().updateView(email, accountName, userType);
    }

    public void sendRecoveryButtonClicked(String email) {
        // An invalid email leaves the stored one untouched and shows a ValidationException
        // carrying ERROR_REMIND_EMAIL instead of sending a request.
        if (BookingBusinessLogic.isEmailValid(false, email)) {
            this.email = email;
            resetPassword();
        } else {
            getViewState().showError(new ValidationException.Builder().addCode(ValidationException.ERROR_REMIND_EMAIL).build());
        }
    }

    public void resetPassword() {
        resetPassword(email, accountNumber, userType);
    }

    private void onFinishRequest(int userType, BookingException e) {
        // Progress is hidden first on both paths. A null exception means success, which reports
        // the stored email field rather than a value passed in.
        getViewState().hideProgress();
        if (e == null) {
            getViewState().showPasswordResetSuccess(userType, email);
        } else {
            getViewState().showError(e);
        }
    }

    public void onSendAgainClicked() {
        resetPassword();
    }

    public void onOkClicked() {
        // business is true only when userType equals Profile.BUSINESS.code(). Afterwards email,
        // account number and user type are cleared to null, null and 0, while accountName is kept.
        getViewState().openLoginScreen(userType == Profile.BUSINESS.code(), accountNumber, email);
        setData(null, null, 0);
    }

    public void onBackPressed() {
        onOkClicked();
    }
}
