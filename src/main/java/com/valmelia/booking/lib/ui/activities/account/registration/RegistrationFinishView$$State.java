/*
 * Records each call the presenter makes on its view as a command, queues it under the command's
 * strategy and forwards it to every attached view. Calls made while no view is attached are still
 * queued, and restoreState replays the queue when a view attaches again, so a recreated screen
 * gets back its progress, errors and navigation. Each of the four view methods follows the same
 * pattern, and each command both re-invokes the view method and adds itself to that view's
 * current-state set.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class RegistrationFinishView$$State extends MvpViewState<RegistrationFinishView> implements RegistrationFinishView {

    @Override
    public void restoreState(RegistrationFinishView mvpView, Set<ViewCommand<RegistrationFinishView>> currentState) {
        // An empty queue needs no replay; otherwise reapply gets the queue together with this
        // view's current-state set.
        if (mViewCommands.isEmpty()) {
            return;
        }
        mViewCommands.reapply(mvpView, currentState);
    }

    /**
     * One queue for this view state, shared by every attached view; what it keeps depends on each
     * command's strategy.
     */
    private ViewCommands<RegistrationFinishView> mViewCommands = new ViewCommands<>();

    @Override
    public void openPickupScreen() {
        OpenPickupScreenCommand openPickupScreenCommand = new OpenPickupScreenCommand();
        // Queued before the view check, so the call survives even when no view is attached and can
        // be replayed later.
        mViewCommands.beforeApply(openPickupScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationFinishView mView : mViews) {
            // Each view's current-state set gets the command before the view method runs; that set
            // is what restoreState later passes to reapply.
            getCurrentState(mView).add(openPickupScreenCommand);
            mView.openPickupScreen();
        }

        mViewCommands.afterApply(openPickupScreenCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationFinishView mView : mViews) {
            getCurrentState(mView).add(showProgressCommand);
            mView.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationFinishView mView : mViews) {
            getCurrentState(mView).add(hideProgressCommand);
            mView.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void showError(BookingException e) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationFinishView mView : mViews) {
            getCurrentState(mView).add(showErrorCommand);
            mView.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }



    public class OpenPickupScreenCommand extends ViewCommand<RegistrationFinishView> {
        OpenPickupScreenCommand() {
            // AddToEndStrategy keeps every call in the queue, so a reattached view sees each
            // pickup-screen, progress and error call again in call order.
            super("openPickupScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationFinishView mvpView) {
            mvpView.openPickupScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<RegistrationFinishView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationFinishView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<RegistrationFinishView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationFinishView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<RegistrationFinishView> {
        /**
         * Kept so the same exception is passed to the view again on replay.
         */
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(RegistrationFinishView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

}
