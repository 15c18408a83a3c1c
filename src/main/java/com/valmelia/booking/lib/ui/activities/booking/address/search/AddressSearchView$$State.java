/*
 * Stands between AddressSearchPresenter and the attached AddressSearchView instances by
 * implementing the view interface and turning each call into a ViewCommand. Each method first
 * records the command in mViewCommands, then, if any views are attached, marks it in each view's
 * current state and forwards the call. restoreState replays recorded commands to a view that
 * attaches later, skipping those already in that view's current state. Every command uses
 * AddToEndStrategy, so calls are queued and replayed in the order they were made.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.search;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class AddressSearchView$$State extends MvpViewState<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> implements com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView
{

    /**
     * Queue of recorded commands shared by all views; restoreState replays it to views that attach
     * later.
     */
    private ViewCommands<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> mViewCommands = new ViewCommands<>();


    /**
     * Brings a view up to date: currentState holds the commands that view has already received, so
     * reapply sends only the rest, in queue order.
     */
    @Override
    public void restoreState(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view, Set<ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView>> currentState) {
        // With nothing recorded yet, e.g. before init has run, there is nothing to replay.
        if (mViewCommands.isEmpty()) return;

        mViewCommands.reapply(view, currentState);
    }


    /**
     * Command for hideErrorMessage; the other command classes below follow the same shape, adding
     * only the arguments they must replay.
     */
    public class HideErrorMessageCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        HideErrorMessageCommand() {
            // The name identifies the command in the queue, and AddToEndStrategy appends every
            // instance instead of replacing an earlier one of the same name.
            super("hideErrorMessage", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.hideErrorMessage();
            // Recording itself in the view's current state during replay stops a later
            // restoreState from applying it to the same view again.
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void hideErrorMessage() {
        // Every view method here follows this pattern: record, forward to the attached views, then
        // let the strategy finish.
        HideErrorMessageCommand command = new HideErrorMessageCommand();
        // Recording happens before the attached check, so a call made while no view is attached is
        // still kept for replay.
        mViewCommands.beforeApply(command);

        // With no attached view the method ends here, and the command waits in the queue for
        // restoreState.
        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            // Marked before the call so a later restore of this view won't repeat the command.
            getCurrentState(view).add(command);
            view.hideErrorMessage();
        }

        // Lets the strategy act on the command once every attached view has received it.
        mViewCommands.afterApply(command);
    }

    public class ShowSearchResultsCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        /**
         * Holds the same list object the presenter passed, so a replay shows that list as it is at
         * replay time.
         */
        public final java.util.List<? extends com.valmelia.booking.lib.model.Place> places;

        ShowSearchResultsCommand(java.util.List<? extends com.valmelia.booking.lib.model.Place> places) {
            super("showSearchResults", AddToEndStrategy.class);
            this.places = places;
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.showSearchResults(places);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showSearchResults(java.util.List<? extends com.valmelia.booking.lib.model.Place> places) {
        // Each call adds another command, so a view that attaches after several searches receives
        // every list in turn and ends showing the last one.
        ShowSearchResultsCommand command = new ShowSearchResultsCommand(places);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            getCurrentState(view).add(command);
            view.showSearchResults(places);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Replayed like the rest, so a correction dialog recorded earlier is shown again to a view
     * that attaches later.
     */
    public class ShowCorrectionDialogCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        public final java.lang.String message;

        ShowCorrectionDialogCommand(java.lang.String message) {
            super("showCorrectionDialog", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.showCorrectionDialog(message);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showCorrectionDialog(java.lang.String message) {
        ShowCorrectionDialogCommand command = new ShowCorrectionDialogCommand(message);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            getCurrentState(view).add(command);
            view.showCorrectionDialog(message);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Command for showEmptyResults, recorded when the presenter receives an empty query.
     */
    public class ShowEmptyResultsCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        ShowEmptyResultsCommand() {
            super("showEmptyResults", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.showEmptyResults();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showEmptyResults() {
        ShowEmptyResultsCommand command = new ShowEmptyResultsCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            getCurrentState(view).add(command);
            view.showEmptyResults();
        }

        mViewCommands.afterApply(command);
    }

    public class ShowGoogleLogoCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        /**
         * Flag to pass to showGoogleLogo again on replay.
         */
        public final boolean showGoogleLogo;

        ShowGoogleLogoCommand(boolean showGoogleLogo) {
            super("showGoogleLogo", AddToEndStrategy.class);
            this.showGoogleLogo = showGoogleLogo;
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.showGoogleLogo(showGoogleLogo);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showGoogleLogo(boolean show) {
        // Issued from the presenter's init, which may run before any view is attached; the queued
        // command then reaches the view through restoreState.
        ShowGoogleLogoCommand command = new ShowGoogleLogoCommand(show);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            getCurrentState(view).add(command);
            view.showGoogleLogo(show);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Paired with HideProgressCommand; under AddToEndStrategy both stay queued, so a replay ends
     * in whichever state came last.
     */
    public class ShowProgressCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class ShowErrorCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView> {
        /**
         * The error to show again on replay, already turned into a BookingException by the
         * presenter.
         */
        public final com.valmelia.booking.lib.exception.BookingException e;

        ShowErrorCommand(com.valmelia.booking.lib.exception.BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showError(com.valmelia.booking.lib.exception.BookingException e) {
        // Every error is queued, so a view that attaches later runs through each past error before
        // the commands that followed it.
        ShowErrorCommand command = new ShowErrorCommand(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for(com.valmelia.booking.lib.ui.activities.booking.address.search.AddressSearchView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

}
