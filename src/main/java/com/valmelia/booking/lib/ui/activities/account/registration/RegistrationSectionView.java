/*
 * Receives the registration values collected so far through updateInfo under
 * ExecuteAndClearStateStrategy, unlike RegistrationInfoView.showInfo, where only the latest call
 * is kept for replay.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface RegistrationSectionView extends ProgressMvpView {

    @StateStrategyType(ExecuteAndClearStateStrategy.class)
    void updateInfo(String accountNumber, String accountName, String contactName, String email, String phone);
}
