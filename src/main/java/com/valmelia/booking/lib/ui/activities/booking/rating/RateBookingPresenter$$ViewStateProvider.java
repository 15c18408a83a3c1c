/*
 * Returns a new RateBookingView$$State on every call, giving the MVP framework a view state typed
 * for RateBookingView.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class RateBookingPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new RateBookingView$$State();
    }
}
