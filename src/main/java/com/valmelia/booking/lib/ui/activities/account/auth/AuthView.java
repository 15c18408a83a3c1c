package com.valmelia.booking.lib.ui.activities.account.auth;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

/**
 * Sign-in screen contract; AuthView$$State records every call and replays it to views that attach
 * later.
 */
public interface AuthView extends ProgressMvpView {

    void loginSuccess();

    void showNumberError(boolean show);

    void showEmailError(boolean show);

    void showPasswordError(boolean show);

    void setAccountNumberVisible(boolean isVisible);

    /**
     * Business reset is keyed by account number; private reset is keyed by email.
     */
    void openBusinessPasswordReset(String number);

    void openPrivatePasswordReset(String email);

    void showModalError(BookingException exception);

    void showAccountNotActivatedError(BookingException bookingException);

}
