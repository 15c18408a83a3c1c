/*
 * Navigation contract for a business password reset. Through it a presenter opens the account
 * choosing screens for business or personal accounts, the login, pickup, profile and password
 * screens, or the hamburger menu, and hides the keyboard. Progress and errors come from
 * ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface BusinessPasswordResetView extends ProgressMvpView {

    void openAccountChoosingScreen(String accountNumber, String email, boolean isPrivate);

    void openBusinessAccountChoosingScreen(String loggedInAccountNumber, String loggedInEmail, String requestingAccountNumber, String requestingEmail);

    void openPrivateAccountChoosingScreen(String loggedInEmail, String requestingEmail);

    void openPickupScreen();

    void openEditProfileScreen();

    void openLoginScreen(boolean isPrivate, String accountNumber, String email);

    void hideKeyboard();

    void openHamburgerMenu();

    void openPasswordScreen();
}
