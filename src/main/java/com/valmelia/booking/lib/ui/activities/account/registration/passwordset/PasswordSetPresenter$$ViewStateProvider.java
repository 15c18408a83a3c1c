/*
 * Supplies the view state for PasswordSetPresenter: each call returns a new
 * PasswordSetView$$State, which queues commands and replays them to attached views.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.passwordset;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class PasswordSetPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new PasswordSetView$$State();
    }
}
