/*
 * Declares the user details header display: one method per shown field plus the header background
 * color. Each uses AddToEndStrategy, so every call is queued and replayed in order to a view that
 * attaches later.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import android.support.annotation.ColorRes;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface UserDetailsView extends MvpView {

    @StateStrategyType(AddToEndStrategy.class)
    void showFirstName(String name);

    @StateStrategyType(AddToEndStrategy.class)
    void showLastName(String name);

    @StateStrategyType(AddToEndStrategy.class)
    void showPhone(String phone);

    @StateStrategyType(AddToEndStrategy.class)
    void showEmail(String email);

    @StateStrategyType(AddToEndStrategy.class)
    void showAccountName(String accountName);

    @StateStrategyType(AddToEndStrategy.class)
    void setBackgroundColor(@ColorRes int colorId);
}
