/*
 * Shows the reset result and the e-mail, account name and user type of the reset. openLoginScreen
 * uses ExecuteAndClearStateStrategy, while the other commands keep the view's default strategy.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface PasswordResetView extends ProgressMvpView {

    void showPasswordResetSuccess(int userType, String email);

    void updateView(String email, String accountName, int userType);

    @StateStrategyType(ExecuteAndClearStateStrategy.class)
    void openLoginScreen(boolean business, String accountNumber, String email);
}
