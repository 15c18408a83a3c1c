/*
 * Turns every FavoritesView call into a command object, so calls made while no view is attached,
 * or before a view is recreated, are replayed when a view attaches. Each interface method builds a
 * command holding its arguments and registers it with the shared command list. It then forwards
 * the call to each attached view and marks the command as applied for that view. restoreState
 * later replays from the list only what a view has not yet received, and each command's apply
 * calls the view method again and records itself the same way.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.SpecialAddress;

import java.util.List;
import java.util.Set;

public class FavoritesView$$State extends MvpViewState<FavoritesView> implements FavoritesView {

    /**
     * History of commands shared by all attached views; the strategy of each command decides what
     * stays in it for a view that attaches later.
     */
    private ViewCommands<FavoritesView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(FavoritesView view, Set<ViewCommand<FavoritesView>> currentState) {
        // With no recorded commands there is nothing to replay, so the view is left as it is.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void showFavorites(List<SpecialAddress> personalFavourites, List<SpecialAddress> accountFavourites) {
        FavoritesView$$State.ShowFavoritesCommand showFavoritesCommand = new FavoritesView$$State.ShowFavoritesCommand(personalFavourites, accountFavourites);
        // The command is recorded before the attached-view check, so it is kept for replay even
        // when no view is attached and the method returns early.
        mViewCommands.beforeApply(showFavoritesCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FavoritesView view : mViews) {
            // The command is marked in this view's current state before the view is called, which
            // keeps a later restoreState from delivering the same call to it a second time.
            getCurrentState(view).add(showFavoritesCommand);
            view.showFavorites(personalFavourites, accountFavourites);
        }

        mViewCommands.afterApply(showFavoritesCommand);
    }

    /**
     * Keeps both lists by reference for replay, so a reattached view gets the same list objects
     * the presenter passed in.
     */
    public class ShowFavoritesCommand extends ViewCommand<FavoritesView> {
        public final List<SpecialAddress> personalFavourites;
        public final List<SpecialAddress> accountFavourites;

        ShowFavoritesCommand(List<SpecialAddress> personalFavourites, List<SpecialAddress> accountFavourites) {
            // AddToEndStrategy appends every call to the history. Three loads therefore leave
            // three showFavorites commands, and all are replayed in order to a new view.
            super("showFavorites", AddToEndStrategy.class);

            this.personalFavourites = personalFavourites;
            this.accountFavourites = accountFavourites;
        }

        @Override
        public void apply(FavoritesView view) {
            view.showFavorites(personalFavourites,accountFavourites);

            // The command records itself after a replay, so the next restore to this view skips
            // it.
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showFavoriteProgress() {
        ShowFavoriteProgressCommand showFavoriteProgressCommand = new ShowFavoriteProgressCommand();
        mViewCommands.beforeApply(showFavoriteProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FavoritesView view : mViews) {
            getCurrentState(view).add(showFavoriteProgressCommand);
            view.showFavoriteProgress();
        }

        mViewCommands.afterApply(showFavoriteProgressCommand);
    }

    public class ShowFavoriteProgressCommand extends ViewCommand<FavoritesView> {
        ShowFavoriteProgressCommand() {
            super("showFavoriteProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(FavoritesView view) {
            view.showFavoriteProgress();

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void hideFavoriteProgress() {
        HideFavoriteProgressCommand hideFavoriteProgressCommand = new HideFavoriteProgressCommand();
        mViewCommands.beforeApply(hideFavoriteProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FavoritesView view : mViews) {
            getCurrentState(view).add(hideFavoriteProgressCommand);
            view.hideFavoriteProgress();
        }

        mViewCommands.afterApply(hideFavoriteProgressCommand);
    }

    public class HideFavoriteProgressCommand extends ViewCommand<FavoritesView> {
        HideFavoriteProgressCommand() {
            // Show and hide progress both use AddToEndStrategy, so a replay runs them in their
            // original order and the view ends hidden when the last recorded call was hide.
            super("hideFavoriteProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(FavoritesView view) {
            view.hideFavoriteProgress();

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showError(BookingException e) {
        FavoritesView$$State.ShowErrorCommand showErrorCommand = new FavoritesView$$State.ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FavoritesView view : mViews) {
            getCurrentState(view).add(showErrorCommand);
            view.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    public class ShowErrorCommand extends ViewCommand<FavoritesView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // Errors are appended like the other commands, so a view that attaches later is shown
            // each recorded error again on restore.
            super("showError", AddToEndStrategy.class);

            this.e = e;
        }

        @Override
        public void apply(FavoritesView view) {
            view.showError(e);

            getCurrentState(view).add(this);
        }
    }
}
