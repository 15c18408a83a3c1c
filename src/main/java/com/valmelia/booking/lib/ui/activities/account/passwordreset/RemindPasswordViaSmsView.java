/*
 * Contract for reminding a password by SMS. The success callback uses
 * ExecuteAndClearStateStrategy, and the view can also show the e-mail and raise the keyboard.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface RemindPasswordViaSmsView extends ProgressMvpView {

    @StateStrategyType(ExecuteAndClearStateStrategy.class)
    void remindSuccessful();

    void showEmail(String email);

    void showKeyboard();
}
