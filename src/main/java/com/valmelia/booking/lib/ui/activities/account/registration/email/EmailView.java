/*
 * View of the e-mail page; through RegistrationInfoView it also shows the data collected so far.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoView;

public interface EmailView extends RegistrationInfoView {

    /**
     * Run once and not replayed, so a recreated page does not receive the checked address again.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onEmailChecked(String email);

    @Override
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showError(BookingException e);
}
