/*
 * View a deep link is routed to: registration success, a password reset with its code, or a
 * failure text.
 */
package com.valmelia.booking.lib.ui.activities.deeplinking;

import com.arellomobile.mvp.MvpView;

public interface DeepLinkRouterView extends MvpView {

    void openSuccessRegistrationScreen(String accountNumber, String email, String password);

    void openResetPasswordScreen(String confirmationCode, String accountNumber, String login);

    void showDeepLinkFail(String text);
}
