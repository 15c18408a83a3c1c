/*
 * Lists the calls ConfirmationCodePresenter makes on the confirmation screen, on top of
 * RegistrationInfoView's. onCodeChecked and showError are delivered once and never replayed; the
 * view state keeps the others and replays them to views that reattach.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoView;

public interface ConfirmationCodeView extends RegistrationInfoView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onCodeChecked(String code);

    void unregisterSmsReceiver();

    void setHidePasswordButtonEnabled(boolean enabled);

    void setConfirmationCode(String code);

    void showMessage(String message);

    @Override
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showError(BookingException exception);

}
