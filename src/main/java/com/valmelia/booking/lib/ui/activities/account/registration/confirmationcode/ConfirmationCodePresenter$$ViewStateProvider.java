/*
 * Gives Moxy the view state for ConfirmationCodePresenter: a new ConfirmationCodeView$$State,
 * which buffers view commands and replays them to attached views.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

// Generated code from MOXY. Do not modify!
public class ConfirmationCodePresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new ConfirmationCodeView$$State();
    }
}
