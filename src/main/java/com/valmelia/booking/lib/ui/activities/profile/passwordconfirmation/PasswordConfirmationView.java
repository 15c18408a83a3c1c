/*
 * View for confirming a password, told when it is correct, shown a warning, or sent to a private
 * or account password reset.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface PasswordConfirmationView extends ProgressMvpView {

    void onCorrectPassword();

    void showWarning(String message);

    void openPrivatePasswordReset(String email);

    void openPasswordResetConfirm(String email, String accountNumber);
}
