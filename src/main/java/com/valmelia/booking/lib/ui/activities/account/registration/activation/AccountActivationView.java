/*
 * Declares the operations of the account activation screen, which AccountActivationView$$State
 * queues and forwards: two text messages, visibility switches for buttons and option groups, and
 * navigation to the pickup or login screen.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import com.arellomobile.mvp.MvpView;

public interface AccountActivationView extends MvpView {
    void showMessage(String message);

    void showSubMessage(String message);

    void setLinkOptionsVisible(boolean visible);

    void setResendLinkButtonVisible(boolean visible);

    void setBackButtonVisible(boolean visible);

    void setContinueButtonVisible(boolean visible);

    void setAccountTypesButtonVisible(boolean visible);

    void setReLoginOptionsVisible(boolean visible);

    void openPickupScreen();

    void showLoginScreen(String accountNumber, String email);
}
