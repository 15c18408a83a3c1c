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
     * Both resets receive the email; a business reset also needs the account number, which the
     * view reads from its own field.
     */
    void openBusinessPasswordReset(String email);

    void openPrivatePasswordReset(String email);

    void showModalError(BookingException exception);

    void showAccountNotActivatedError(BookingException bookingException);

}
