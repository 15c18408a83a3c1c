/*
 * Keeps a replayable record of every call made on a FlightDetailsView, so that a view attaching
 * later, or reattaching, gets the same run of UI updates. Each interface method wraps its
 * arguments in a matching ViewCommand and hands it to the shared mViewCommands queue. If any views
 * are attached, it then records the command in each view's current state and forwards the call.
 * restoreState walks that queue for a newly attached view, and each command's apply repeats the
 * same forward-then-record pair. Every command uses AddToEndStrategy, so the queue keeps calls in
 * the order they were made.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.FlightStatus;

import java.util.Date;
import java.util.Set;

public class FlightDetailsView$$State extends MvpViewState<FlightDetailsView> implements FlightDetailsView {
    /**
     * Command history shared by all attached views: the proxy methods append to it and
     * restoreState replays from it, so it outlives any single view being detached.
     */
    private ViewCommands<FlightDetailsView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(@NonNull FlightDetailsView view, @NonNull Set<ViewCommand<FlightDetailsView>> currentState) {
        // An empty queue means nothing was ever called, so the view is left untouched.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // currentState holds the commands this view has already received; the queue uses it to
        // skip those and apply only the rest, in queue order.
        mViewCommands.reapply(view, currentState);
    }

    /**
     * showError, hideProgress and showProgress are inherited through ProgressMvpView; they are
     * queued exactly like the FlightDetailsView methods.
     */
    @Override
    public void showError(BookingException e) {
        ShowErrorCommand command = new ShowErrorCommand(e);
        // The command is queued before the view check, so a call made while no view is attached is
        // still kept for restoreState.
        mViewCommands.beforeApply(command);

        // With no view attached the method stops here, and afterApply runs only when the call
        // actually reached views.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            // Marking the command as received by this view keeps a later restoreState for the same
            // view from delivering it a second time.
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // Example: showProgress then hideProgress with no view attached queues both; the next
        // restoreState replays showProgress then hideProgress, so the view ends with progress
        // hidden.
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void clearFocus() {
        ClearFocusCommand command = new ClearFocusCommand();
        // Focus clearing is queued like any state change, so a view that attaches later also gets
        // its focus cleared on replay.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.clearFocus();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showModalError(BookingException e) {
        // Kept apart from showError: each error call has its own command type and replays through
        // its own view method.
        ShowModalErrorCommand command = new ShowModalErrorCommand(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showModalError(e);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideError() {
        HideErrorCommand command = new HideErrorCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.hideError();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showFlightDatesProgress() {
        // The flight-dates progress pair is tracked separately from the general progress pair, so
        // both can be queued and replayed independently.
        ShowFlightDatesProgressCommand command = new ShowFlightDatesProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showFlightDatesProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideFlightDatesProgress() {
        HideFlightDatesProgressCommand command = new HideFlightDatesProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.hideFlightDatesProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showWarning(String btnPositiveText, String btnNegativeText, String text) {
        // All three strings are captured in call order, so a replay shows the same warning text
        // and button labels.
        ShowWarningCommand command = new ShowWarningCommand(btnPositiveText, btnNegativeText, text);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showWarning(btnPositiveText, btnNegativeText, text);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setPickerCurrentItem(int item) {
        SetPickerCurrentItemCommand command = new SetPickerCurrentItemCommand(item);
        // The index is stored by value, so a replay sets the same item number that was passed
        // here.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setPickerCurrentItem(item);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setFlightNumber(String text) {
        SetFlightNumberCommand command = new SetFlightNumberCommand(text);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setFlightNumber(text);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onFlightDateSelected(String flightNumber, Date date, FlightStatus flightStatus, Address address, String departureAirport, int flightDelay) {
        // All six values are captured together, so a replay delivers them as one call; the Date,
        // FlightStatus and Address objects are held by reference, not copied.
        OnFlightDateSelectedCommand command = new OnFlightDateSelectedCommand(flightNumber, date, flightStatus, address, departureAirport, flightDelay);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.onFlightDateSelected(flightNumber, date, flightStatus, address, departureAirport, flightDelay);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setSelectEnabled(boolean enabled) {
        // The enabled flag is stored in SetSelectEnabledCommand's field named visible.
        SetSelectEnabledCommand command = new SetSelectEnabledCommand(enabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setSelectEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setLandingTimeVisible(boolean visible) {
        SetLandingTimeVisibleCommand command = new SetLandingTimeVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setLandingTimeVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showResult(String[] result) {
        // Only the array reference is stored, so any later change to the elements of that array
        // shows up when the command is replayed.
        ShowResultCommand command = new ShowResultCommand(result);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showResult(result);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showDepartureAirport(String airportName) {
        ShowDepartureAirportCommand command = new ShowDepartureAirportCommand(airportName);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (FlightDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showDepartureAirport(airportName);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Carries the exception from showError so a replay hands the same instance to the view.
     */
    public class ShowErrorCommand extends ViewCommand<FlightDetailsView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // The tag and strategy class given to super are what the queue's strategy acts on;
            // each command here uses AddToEndStrategy, so none replaces an earlier one.
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        /**
         * Called by the queue during replay: it forwards to the view and then marks itself as
         * received by that view, the same two steps the proxy loop performs.
         */
        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Takes no arguments; every instance is a separate queue entry, so repeated hideProgress calls
     * each replay.
     */
    public class HideProgressCommand extends ViewCommand<FlightDetailsView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<FlightDetailsView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ClearFocusCommand extends ViewCommand<FlightDetailsView> {
        ClearFocusCommand() {
            super("clearFocus", AddToEndStrategy.class);
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.clearFocus();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries the exception from showModalError for replay.
     */
    public class ShowModalErrorCommand extends ViewCommand<FlightDetailsView> {
        public final BookingException e;

        ShowModalErrorCommand(BookingException e) {
            super("showModalError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.showModalError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideErrorCommand extends ViewCommand<FlightDetailsView> {
        HideErrorCommand() {
            super("hideError", AddToEndStrategy.class);
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.hideError();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Takes no arguments; pairs with HideFlightDatesProgressCommand, and the later of the two in
     * the queue decides the final state.
     */
    public class ShowFlightDatesProgressCommand extends ViewCommand<FlightDetailsView> {
        ShowFlightDatesProgressCommand() {
            super("showFlightDatesProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.showFlightDatesProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideFlightDatesProgressCommand extends ViewCommand<FlightDetailsView> {
        HideFlightDatesProgressCommand() {
            super("hideFlightDatesProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.hideFlightDatesProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The field names differ from the proxy's parameters but keep the same order: positive button
     * text, negative button text, message.
     */
    public class ShowWarningCommand extends ViewCommand<FlightDetailsView> {
        public final String positiveButton;
        public final String negativeButton;
        public final String message;

        ShowWarningCommand(String positiveButton, String negativeButton, String message) {
            super("showWarning", AddToEndStrategy.class);
            this.positiveButton = positiveButton;
            this.negativeButton = negativeButton;
            this.message = message;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.showWarning(positiveButton, negativeButton, message);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * i holds the picker item index passed to setPickerCurrentItem.
     */
    public class SetPickerCurrentItemCommand extends ViewCommand<FlightDetailsView> {
        public final int i;

        SetPickerCurrentItemCommand(int i) {
            super("setPickerCurrentItem", AddToEndStrategy.class);
            this.i = i;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.setPickerCurrentItem(i);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the flight number text for replay.
     */
    public class SetFlightNumberCommand extends ViewCommand<FlightDetailsView> {
        public final String flightNumber;

        SetFlightNumberCommand(String flightNumber) {
            super("setFlightNumber", AddToEndStrategy.class);
            this.flightNumber = flightNumber;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.setFlightNumber(flightNumber);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Fields match the onFlightDateSelected parameters one for one and are passed back in the same
     * order.
     */
    public class OnFlightDateSelectedCommand extends ViewCommand<FlightDetailsView> {
        public final String flightNumber;
        public final Date date;
        public final FlightStatus flightStatus;
        public final Address address;
        public final String departureAirport;
        public final int flightDelay;

        OnFlightDateSelectedCommand(String flightNumber, Date date, FlightStatus flightStatus, Address address, String departureAirport, int flightDelay) {
            super("onFlightDateSelected", AddToEndStrategy.class);
            this.flightNumber = flightNumber;
            this.date = date;
            this.flightStatus = flightStatus;
            this.address = address;
            this.departureAirport = departureAirport;
            this.flightDelay = flightDelay;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.onFlightDateSelected(flightNumber, date, flightStatus, address, departureAirport, flightDelay);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The field named visible carries the enabled flag for setSelectEnabled.
     */
    public class SetSelectEnabledCommand extends ViewCommand<FlightDetailsView> {
        public final boolean visible;

        SetSelectEnabledCommand(boolean visible) {
            super("setSelectEnabled", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.setSelectEnabled(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the landing-time visibility flag; replay shows or hides the landing time the way the
     * last queued call did.
     */
    public class SetLandingTimeVisibleCommand extends ViewCommand<FlightDetailsView> {
        public final boolean visible;

        SetLandingTimeVisibleCommand(boolean visible) {
            super("setLandingTimeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.setLandingTimeVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The field named calendars holds the array passed to showResult.
     */
    public class ShowResultCommand extends ViewCommand<FlightDetailsView> {
        public final String[] calendars;

        ShowResultCommand(String[] calendars) {
            super("showResult", AddToEndStrategy.class);
            this.calendars = calendars;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.showResult(calendars);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the departure airport name passed to showDepartureAirport.
     */
    public class ShowDepartureAirportCommand extends ViewCommand<FlightDetailsView> {
        public final String airport;

        ShowDepartureAirportCommand(String airport) {
            super("showDepartureAirport", AddToEndStrategy.class);
            this.airport = airport;
        }

        @Override
        public void apply(@NonNull FlightDetailsView mvpView) {
            mvpView.showDepartureAirport(airport);
            getCurrentState(mvpView).add(this);
        }
    }
}
