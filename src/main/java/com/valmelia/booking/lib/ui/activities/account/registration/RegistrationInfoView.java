package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

/**
 * Registration pages that show the data collected so far.
 */
public interface RegistrationInfoView extends ProgressMvpView {

    /**
     * Only the latest data is kept for replay.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showInfo(String accountNumber, String accountName, String contactName, String email, String phone);

    void showModalError(BookingException exception, String title);
}
