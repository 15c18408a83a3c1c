/*
 * Supplies AddressPresenter's view state. Moxy asks this provider for one, and getViewState
 * returns a new AddressView$$State on each call.
 */
package com.valmelia.booking.lib.ui.activities.booking.address;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

@SuppressWarnings("all")
public class AddressPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new AddressView$$State();
    }
}
