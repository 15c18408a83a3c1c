/*
 * View commands that open either the add-card screen or the pickup screen.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.addmethodofpayment;

import com.arellomobile.mvp.MvpView;

public interface AddMopView extends MvpView {

    void openAddCardScreen();

    void openPickupScreen();
}
