package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

/**
 * Supplies the view state for PhonePresenter: each call returns a new PhoneView$$State that queues
 * and replays view commands.
 */
public class PhonePresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new PhoneView$$State();
    }
}
