/*
 * Account number page, which also shows the collected registration data through
 * RegistrationInfoView. The check result and errors use OneExecutionStateStrategy, so Moxy runs
 * each of them once and does not replay it to a view that is attached again.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoView;

public interface AccountNumberCheckView extends RegistrationInfoView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onAccountNumberChecked(String accountNumber, String accountName);

    @Override
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showError(BookingException e);
}
