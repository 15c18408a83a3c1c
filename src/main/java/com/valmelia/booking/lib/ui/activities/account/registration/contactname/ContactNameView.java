/*
 * View of the contact name page, which gets the checked name and check errors.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.contactname;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface ContactNameView extends ProgressMvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onNameChecked(String name);

    /**
     * One execution keeps an old error from reappearing when the view is reattached.
     */
    @Override
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showError(BookingException e);
}
