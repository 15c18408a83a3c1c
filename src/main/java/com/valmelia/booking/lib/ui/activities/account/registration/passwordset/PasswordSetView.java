/*
 * Callbacks that PasswordSetPresenter uses to drive the password screen; adds passwordSet and a
 * narrowed showError to the progress calls of ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.passwordset;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface PasswordSetView extends ProgressMvpView {

    /**
     * Marked one-shot, so an error is shown once and is not shown again when the view reattaches.
     */
    @Override
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showError(BookingException e);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void passwordSet(String password);
}
