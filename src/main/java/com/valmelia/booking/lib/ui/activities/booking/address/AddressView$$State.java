/*
 * Records every AddressView call as a command object and forwards it to the attached views, so the
 * presenter can call the view state whether or not a view exists. Each public method builds its
 * command and hands it to mViewCommands.beforeApply, which keeps it in the history according to
 * the command's strategy. It then applies the command to each attached view and marks it in that
 * view's current-state set. restoreState replays the history to a newly attached view, skipping
 * commands already in its set. Every command here uses AddToEndStrategy, so the history grows in
 * call order.
 */
package com.valmelia.booking.lib.ui.activities.booking.address;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;

import java.util.List;
import java.util.Set;

@SuppressWarnings("all")
public class AddressView$$State extends MvpViewState<AddressView> implements AddressView {
    /**
     * The history of recorded commands shared by all views. It is what restoreState replays.
     */
    private ViewCommands<AddressView> mViewCommands = new ViewCommands<>();

    /**
     * currentState holds the commands this view has already received. reapply is given it so those
     * are not applied twice. With an empty history there is nothing to replay.
     */
    @Override
    public void restoreState(AddressView view, Set<ViewCommand<AddressView>> currentState) {
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void showRecents(List<SpecialAddress> specialAddresses) {
        AddressView$$State.ShowRecentsCommand showRecentsCommand = new AddressView$$State.ShowRecentsCommand(specialAddresses);
        // Recording happens before the view check, so a call made while no view is attached is
        // still replayed when one attaches.
        mViewCommands.beforeApply(showRecentsCommand);

        // Without views the method returns before afterApply, so only the before step of the
        // strategy runs.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            // The command is marked before the view call, so it counts as delivered to this view
            // even if that call throws.
            getCurrentState(view).add(showRecentsCommand);
            view.showRecents(specialAddresses);
        }

        // afterApply runs once, after all views were updated, letting the strategy act on the
        // history after delivery.
        mViewCommands.afterApply(showRecentsCommand);
    }

    @Override
    public void showFavorites(List<SpecialAddress> specialAddresses, List<SpecialAddress> accountAddresses) {
        // Both lists travel in one command, so they are always replayed together.
        AddressView$$State.ShowFavoritesCommand showFavoritesCommand = new AddressView$$State.ShowFavoritesCommand(specialAddresses, accountAddresses);
        mViewCommands.beforeApply(showFavoritesCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(showFavoritesCommand);
            view.showFavorites(specialAddresses, accountAddresses);
        }

        mViewCommands.afterApply(showFavoritesCommand);
    }

    @Override
    public void showAirports(List<SpecialAddress> specialAddresses) {
        AddressView$$State.ShowAirportsCommand showAirportsCommand = new AddressView$$State.ShowAirportsCommand(specialAddresses);
        mViewCommands.beforeApply(showAirportsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(showAirportsCommand);
            view.showAirports(specialAddresses);
        }

        mViewCommands.afterApply(showAirportsCommand);
    }

    @Override
    public void showStations(List<SpecialAddress> specialAddresses) {
        AddressView$$State.ShowStationsCommand showStationsCommand = new AddressView$$State.ShowStationsCommand(specialAddresses);
        mViewCommands.beforeApply(showStationsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(showStationsCommand);
            view.showStations(specialAddresses);
        }

        mViewCommands.afterApply(showStationsCommand);
    }

    @Override
    public void showNearby(List<Place> places) {
        // The command keeps the list reference, so changes made to that list after the call are
        // seen on replay.
        AddressView$$State.ShowNearbyCommand showNearbyCommand = new AddressView$$State.ShowNearbyCommand(places);
        mViewCommands.beforeApply(showNearbyCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(showNearbyCommand);
            view.showNearby(places);
        }

        mViewCommands.afterApply(showNearbyCommand);
    }

    @Override
    public void buildViews(boolean googleSearchEnabled) {
        // Recorded like any other command, so a recreated view is rebuilt with the same flag at
        // its place in the history.
        AddressView$$State.BuildViewsCommand buildViewsCommand = new AddressView$$State.BuildViewsCommand(googleSearchEnabled);
        mViewCommands.beforeApply(buildViewsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(buildViewsCommand);
            view.buildViews(googleSearchEnabled);
        }

        mViewCommands.afterApply(buildViewsCommand);
    }

    @Override
    public void selectAddress(SpecialAddress specialAddress) {
        // Replayed in history order relative to the favourites command, matching the order the two
        // were called.
        AddressView$$State.SelectAddressCommand selectAddressCommand = new AddressView$$State.SelectAddressCommand(specialAddress);
        mViewCommands.beforeApply(selectAddressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(selectAddressCommand);
            view.selectAddress(specialAddress);
        }

        mViewCommands.afterApply(selectAddressCommand);
    }

    @Override
    public void showProgress() {
        // Show and hide are separate commands appended in call order, so a replay ends in
        // whichever state was requested last.
        AddressView$$State.ShowProgressCommand showProgressCommand = new AddressView$$State.ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(showProgressCommand);
            view.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    @Override
    public void hideProgress() {
        // Paired with showProgress. Both stay in the history, so replay repeats the whole sequence
        // of shows and hides.
        AddressView$$State.HideProgressCommand hideProgressCommand = new AddressView$$State.HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void showError(BookingException e) {
        // Errors stay in the history, so a view attached later is shown the same error again.
        AddressView$$State.ShowErrorCommand showErrorCommand = new AddressView$$State.ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (AddressView view : mViews) {
            getCurrentState(view).add(showErrorCommand);
            view.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * Each command holds the arguments of one view call. The tag string names the call, and the
     * strategy class decides how the history keeps the command.
     */
    public class ShowRecentsCommand extends ViewCommand<AddressView> {
        public final List<SpecialAddress> specialAddresses;

        ShowRecentsCommand(List<SpecialAddress> specialAddresses) {
            super("showRecents", AddToEndStrategy.class);
            this.specialAddresses = specialAddresses;
        }

        @Override
        public void apply(AddressView mvpView) {
            // Used during replay. Adding itself to the view's state marks it delivered, just as
            // the direct path in the outer method does.
            mvpView.showRecents(specialAddresses);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowFavoritesCommand extends ViewCommand<AddressView> {
        public final List<SpecialAddress> specialAddresses;

        public final List<SpecialAddress> accountAddresses;

        ShowFavoritesCommand(List<SpecialAddress> specialAddresses, List<SpecialAddress> accountAddresses) {
            super("showFavorites", AddToEndStrategy.class);
            this.specialAddresses = specialAddresses;
            this.accountAddresses = accountAddresses;
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.showFavorites(specialAddresses, accountAddresses);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowAirportsCommand extends ViewCommand<AddressView> {
        public final List<SpecialAddress> specialAddresses;

        ShowAirportsCommand(List<SpecialAddress> specialAddresses) {
            super("showAirports", AddToEndStrategy.class);
            this.specialAddresses = specialAddresses;
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.showAirports(specialAddresses);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowStationsCommand extends ViewCommand<AddressView> {
        public final List<SpecialAddress> specialAddresses;

        ShowStationsCommand(List<SpecialAddress> specialAddresses) {
            super("showStations", AddToEndStrategy.class);
            this.specialAddresses = specialAddresses;
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.showStations(specialAddresses);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowNearbyCommand extends ViewCommand<AddressView> {
        public final List<Place> places;

        ShowNearbyCommand(List<Place> places) {
            super("showNearby", AddToEndStrategy.class);
            this.places = places;
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.showNearby(places);
            getCurrentState(mvpView).add(this);
        }
    }

    public class BuildViewsCommand extends ViewCommand<AddressView> {
        public final boolean googleSearchEnabled;

        BuildViewsCommand(boolean googleSearchEnabled) {
            super("buildViews", AddToEndStrategy.class);
            this.googleSearchEnabled = googleSearchEnabled;
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.buildViews(googleSearchEnabled);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SelectAddressCommand extends ViewCommand<AddressView> {
        public final SpecialAddress address;

        SelectAddressCommand(SpecialAddress address) {
            super("selectAddress", AddToEndStrategy.class);
            this.address = address;
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.selectAddress(address);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<AddressView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<AddressView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<AddressView> {
        /**
         * Holds the exception instance, which is passed to the view unchanged on each replay.
         */
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(AddressView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }
}
