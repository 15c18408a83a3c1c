/*
 * Passenger count picker presenter that forwards the chosen count to its view.
 */
package com.valmelia.booking.lib.ui.activities.booking.passengers;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

@InjectViewState
public class PassengersEditorPresenter extends MvpPresenter<PassengersEditorView> {

    /**
     * The count is passed on without any range check.
     */
    public void select(int count) {
        getViewState().complete(count);
    }
}
