/*
 * Decides whether a new password is accepted and runs the change. It rejects a password equal to
 * the current one, lets BookingBusinessLogic validate it, then asks LoginManager to change it,
 * reporting progress, success or failure through the view state. init must run first, since
 * loginManager is null until then.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;

@InjectViewState
public class NewPasswordPresenter extends MvpPresenter<NewPasswordView> {

    private static final int PASSWORD_LENGTH_MIN = 6;
    private static final int PASSWORD_LENGTH_MAX = 12;

    LoginManager loginManager;

    public void init(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void onPasswordInputCompleted(String newPassword) {
        // The sameness check runs first, so a repeated password gets its own message even if it
        // would also fail validation.
        if (loginManager.isPasswordEquals(newPassword)) {
            getViewState().showPasswordTheSameError();
            return;
        }

        try {
            BookingBusinessLogic.validatePassword(newPassword);
            changePassword(newPassword);
        } catch (ValidationException e) {
            getViewState().showError(e);
        }
    }

    private void changePassword(String newPassword) {
        loginManager.changePasswordAsObservable(newPassword)
                .doOnSubscribe(() -> getViewState().showProgress())
                .subscribe(profile -> {
                    getViewState().hideProgress();
                    getViewState().onPasswordChanged();
                }, throwable -> {
                    getViewState().hideProgress();
                    getViewState().showError(new BookingException(throwable));
                });
    }
}
