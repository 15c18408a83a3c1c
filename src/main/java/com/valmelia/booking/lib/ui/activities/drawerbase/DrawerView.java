/*
 * Declares the drawer screen commands sent by DrawerPresenter; progress and error display are
 * inherited from ProgressMvpView. Every method here uses AddToEndStrategy, so each call is queued
 * and replayed in order to a later-attached view.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface DrawerView extends ProgressMvpView {
    @StateStrategyType(AddToEndStrategy.class)
    void accountSwitched();

    @StateStrategyType(AddToEndStrategy.class)
    void showSelectAccountType();

    @StateStrategyType(AddToEndStrategy.class)
    void showAddAccountDialog(boolean isPrivate);

    @StateStrategyType(AddToEndStrategy.class)
    void showLoginScreen(boolean business);

    @StateStrategyType(AddToEndStrategy.class)
	void showFooter(String text, boolean isPrivate);
}
