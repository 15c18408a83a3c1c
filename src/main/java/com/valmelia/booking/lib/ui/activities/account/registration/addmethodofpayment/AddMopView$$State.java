/*
 * Queues and forwards the two navigation calls of AddMopView, so a view that attaches after
 * AddMopPresenter calls openPickupScreen or openAddCardScreen still receives them through
 * restoreState. Each method queues its command with beforeApply first. Then, when views are
 * attached, it marks the command in each view's current-state set and calls the view.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.addmethodofpayment;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class AddMopView$$State extends MvpViewState<AddMopView> implements AddMopView {

    private ViewCommands<AddMopView> mViewCommands = new ViewCommands<AddMopView>();

    @Override
    public void restoreState(AddMopView view, Set<ViewCommand<AddMopView>> currentState) {
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void openAddCardScreen() {
        OpenAddCardScreenCommand command = new OpenAddCardScreenCommand();
        // Queued even when no view is attached; with AddToEndStrategy, repeated calls are all kept
        // and replayed in order.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddMopView view : mViews) {
            // Marked before the call so restoreState will not open the add-card screen a second
            // time for this view.
            getCurrentState(view).add(command);
            view.openAddCardScreen();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void openPickupScreen() {
        OpenPickupScreenCommand command = new OpenPickupScreenCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddMopView view : mViews) {
            getCurrentState(view).add(command);
            view.openPickupScreen();
        }

        mViewCommands.afterApply(command);
    }

    public class OpenAddCardScreenCommand extends ViewCommand<AddMopView> {
        OpenAddCardScreenCommand()
        {
            super("openAddCardScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddMopView view)
        {
            view.openAddCardScreen();
            getCurrentState(view).add(this);
        }
    }

    /**
     * Carries no data; replay simply calls openPickupScreen again on a view that has not yet
     * applied this instance.
     */
    public class OpenPickupScreenCommand extends ViewCommand<AddMopView> {
        OpenPickupScreenCommand()
        {
            super("openPickupScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddMopView view)
        {
            view.openPickupScreen();
            getCurrentState(view).add(this);
        }
    }
}
