/*
 * Stands between a presenter and every attached pickup-time view. Each view call is wrapped in a
 * command object that both forwards the call to the views attached right now and keeps it in a
 * queue, so a view that attaches or re-attaches later can be brought to the same state. Each view
 * method here builds its command, lets the command's strategy place it through beforeApply, marks
 * it as applied in each attached view's current-state set, invokes the view, then runs afterApply.
 * restoreState replays the queue against one view, skipping commands that view already holds.
 * Every command uses AddToEndStrategy except the link-to-landing toggle, which uses
 * ExecuteAndClearStateStrategy.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * Implements the view interface itself, so a presenter calls it exactly as it would call a view.
 * MvpViewState supplies mViews, the attached views, and getCurrentState, the per-view set of
 * commands already applied.
 */
public class PickupTimeView$$State extends MvpViewState<PickupTimeView> implements PickupTimeView {
    /**
     * Queue of recorded commands shared by every method in this class. beforeApply, afterApply and
     * reapply all work on it, so its contents decide what a newly attached view is shown.
     */
    private ViewCommands<PickupTimeView> mViewCommands = new ViewCommands<>();

    /**
     * Receives a view and that view's set of applied commands. It replays, in queue order, every
     * queued command the set lacks, so a recreated view gets its calls in the same order the
     * presenter made them.
     */
    @Override
    public void restoreState(PickupTimeView view, Set<ViewCommand<PickupTimeView>> currentState) {
        // An empty queue means no view method has been called yet, so reapply is skipped.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // A command already in currentState is not applied again. This keeps a view that merely
        // re-attached from seeing duplicate calls.
        mViewCommands.reapply(view, currentState);
    }

    /**
     * The coordinates are stored as primitives alongside place and forwarded unchanged to each
     * view.
     */
    @Override
    public void showAddress(String place, double latitude, double longitude) {

        ShowAddressCommand command = new ShowAddressCommand(place, latitude, longitude);
        // beforeApply runs before the attached-view check. Because of that, the strategy queues
        // the command even when no view exists yet.
        mViewCommands.beforeApply(command);

        // With no view attached, the method stops here. The command stays queued and is delivered
        // by restoreState once a view attaches, but afterApply is not reached for this call.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            // The command is marked as applied to this view before the view is invoked. A later
            // restoreState for the same view then skips it rather than running it twice.
            getCurrentState(view).add(command);
            view.showAddress(place, latitude, longitude);
        }

        // Runs once, after every attached view has received the call, so the strategy can adjust
        // the queue now that the command has executed.
        mViewCommands.afterApply(command);
    }

    /**
     * All six arguments are captured in one command. A view attached later therefore receives the
     * same date, hold-off, flight number, stop and departure airport in a single replayed call.
     */
    @Override
    public void onPickupTimeSelect(BookingDate date, int holdOff, boolean linkedToLanding, String flightNumber, BookingStop bookingStop, String departureAirport) {

        OnPickupTimeSelectCommand command = new OnPickupTimeSelectCommand(date, holdOff, linkedToLanding, flightNumber, bookingStop, departureAirport);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.onPickupTimeSelect(date, holdOff, linkedToLanding, flightNumber, bookingStop, departureAirport);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The Date is kept as the reference the caller passed, so a replay delivers whatever state
     * that object has at replay time.
     */
    @Override
    public void openFlightDetails(BookingStop bookingStop, Date date) {

        OpenFlightDetailsCommand command = new OpenFlightDetailsCommand(bookingStop, date);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.openFlightDetails(bookingStop, date);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The value of airport is forwarded unchanged to setLinkToLandingVisible on each view and
     * stored for replay.
     */
    @Override
    public void setLinkToLandingVisible(boolean airport) {

        SetLinkToLandingVisibleCommand command = new SetLinkToLandingVisibleCommand(airport);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setLinkToLandingVisible(airport);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Takes no arguments, yet each call still creates a new command object. Under
     * AddToEndStrategy, three calls are replayed as three calls.
     */
    @Override
    public void showFlightDetails() {

        ShowFlightDetailsCommand command = new ShowFlightDetailsCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showFlightDetails();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Like showFlightDetails, this queues a new argument-free command per call, so repeated calls
     * replay repeatedly.
     */
    @Override
    public void showTimePicker() {

        ShowTimePickerCommand command = new ShowTimePickerCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showTimePicker();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each call with a different flag adds another command. For example, true then false replays
     * both, in order, leaving the flag at false.
     */
    @Override
    public void setFlightStatusVisible(boolean visible) {

        SetFlightStatusVisibleCommand command = new SetFlightStatusVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setFlightStatusVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The flightDetails string is stored as given, and a null value is forwarded as null.
     */
    @Override
    public void setFlightDetails(String flightDetails) {

        SetFlightDetailsCommand command = new SetFlightDetailsCommand(flightDetails);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setFlightDetails(flightDetails);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showFlightStatus(String flightStatus) {

        ShowFlightStatusCommand command = new ShowFlightStatusCommand(flightStatus);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showFlightStatus(flightStatus);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showDepartureAirport(String departureAirport) {

        ShowDepartureAirportCommand command = new ShowDepartureAirportCommand(departureAirport);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showDepartureAirport(departureAirport);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * extraMinutes is an int copied into the command, so later changes in the caller do not affect
     * the replayed value.
     */
    @Override
    public void openExtraTime(int extraMinutes) {

        OpenExtraTimeCommand command = new OpenExtraTimeCommand(extraMinutes);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.openExtraTime(extraMinutes);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Stores the text for extra minutes exactly as passed; no formatting or parsing happens here.
     */
    @Override
    public void setExtraMinutes(String string) {

        SetExtraMinutesCommand command = new SetExtraMinutesCommand(string);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setExtraMinutes(string);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * setCurrentPickupTime and hideCurrentPickupTime are separate commands in one queue. Replay
     * applies them in the order they were called, so the last of them decides what a restored view
     * shows.
     */
    @Override
    public void setCurrentPickupTime(String string) {

        SetCurrentPickupTimeCommand command = new SetCurrentPickupTimeCommand(string);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setCurrentPickupTime(string);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideCurrentPickupTime() {

        HideCurrentPickupTimeCommand command = new HideCurrentPickupTimeCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.hideCurrentPickupTime();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The visibility flag is kept per call. After restore, the view's last state matches the most
     * recent call.
     */
    @Override
    public void setNowButtonVisible(boolean visible) {

        SetNowButtonVisibleCommand command = new SetNowButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setNowButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The command built below uses ExecuteAndClearStateStrategy, set by the annotation on the
     * interface method, rather than AddToEndStrategy. That strategy decides how beforeApply and
     * afterApply handle it in the queue.
     */
    @Override
    public void setLinkToLandingActivated(boolean checked) {

        SetLinkToLandingActivatedCommand command = new SetLinkToLandingActivatedCommand(checked);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setLinkToLandingActivated(checked);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Both Calendar objects are stored by reference rather than copied, so replay uses their state
     * at replay time.
     */
    @Override
    public void showBookingDate(Calendar start, Calendar selected) {

        ShowBookingDateCommand command = new ShowBookingDateCommand(start, selected);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingDate(start, selected);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * This two-argument overload is declared in PickupTimeView. It records a ShowErrorCommand that
     * carries the cancelable flag.
     */
    @Override
    public void showError(BookingException exception, boolean cancelable) {

        ShowErrorCommand command = new ShowErrorCommand(exception, cancelable);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(exception, cancelable);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Forwards the visibility flag for the extra-minutes control and queues it for replay.
     */
    @Override
    public void setExtraMinutesVisible(boolean visible) {

        SetExtraMinutesVisibleCommand command = new SetExtraMinutesVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setExtraMinutesVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The enabled flag is captured per call. Replay runs every queued call in order, so the final
     * one determines the button state.
     */
    @Override
    public void setSelectButtonEnabled(boolean enabled) {

        SetSelectButtonEnabledCommand command = new SetSelectButtonEnabledCommand(enabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.setSelectButtonEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * showProgress and hideProgress come from ProgressMvpView. Both append to the queue, so show,
     * hide, show replays as three calls and leaves progress shown.
     */
    @Override
    public void showProgress() {

        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Queued like showProgress. A view attached after a show and a hide receives both calls, in
     * that order.
     */
    @Override
    public void hideProgress() {

        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * This single-argument overload comes through ProgressMvpView. It is recorded as
     * ShowError1Command, which holds only the exception.
     */
    @Override
    public void showError(BookingException e) {

        ShowError1Command command = new ShowError1Command(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (PickupTimeView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Snapshot of one showAddress call. The doubles are copied into the fields, and place is held
     * by reference.
     */
    public class ShowAddressCommand extends ViewCommand<PickupTimeView> {
        public final String place;

        public final double latitude;

        public final double longitude;

        ShowAddressCommand(String place, double latitude, double longitude) {
            // The first argument is the command's tag and the second is the strategy class that
            // beforeApply and afterApply consult for this command.
            super("showAddress", AddToEndStrategy.class);
            this.place = place;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Used during replay. It forwards the stored arguments, then adds the command to the
         * view's current-state set, so a second restoreState on the same view does not repeat it.
         */
        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showAddress(place, latitude, longitude);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Holds every argument of onPickupTimeSelect so the whole selection can be replayed as one
     * call.
     */
    public class OnPickupTimeSelectCommand extends ViewCommand<PickupTimeView> {
        public final BookingDate date;

        public final int holdOff;

        public final boolean linkedToLanding;

        public final String flightNumber;

        public final BookingStop bookingStop;

        public final String departureAirport;

        /**
         * Stores the references and primitives exactly as passed, with no validation; null values
         * are replayed as null.
         */
        OnPickupTimeSelectCommand(BookingDate date, int holdOff, boolean linkedToLanding, String flightNumber, BookingStop bookingStop, String departureAirport) {
            super("onPickupTimeSelect", AddToEndStrategy.class);
            this.date = date;
            this.holdOff = holdOff;
            this.linkedToLanding = linkedToLanding;
            this.flightNumber = flightNumber;
            this.bookingStop = bookingStop;
            this.departureAirport = departureAirport;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.onPickupTimeSelect(date, holdOff, linkedToLanding, flightNumber, bookingStop, departureAirport);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Replays openFlightDetails with the same stop and date passed on the live call.
     */
    public class OpenFlightDetailsCommand extends ViewCommand<PickupTimeView> {
        public final BookingStop bookingStop;

        public final Date date;

        OpenFlightDetailsCommand(BookingStop bookingStop, Date date) {
            super("openFlightDetails", AddToEndStrategy.class);
            this.bookingStop = bookingStop;
            this.date = date;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.openFlightDetails(bookingStop, date);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Keeps the airport flag for replay of setLinkToLandingVisible.
     */
    public class SetLinkToLandingVisibleCommand extends ViewCommand<PickupTimeView> {
        public final boolean airport;

        SetLinkToLandingVisibleCommand(boolean airport) {
            super("setLinkToLandingVisible", AddToEndStrategy.class);
            this.airport = airport;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setLinkToLandingVisible(airport);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Has no fields, so replay reproduces only the fact that the call was made.
     */
    public class ShowFlightDetailsCommand extends ViewCommand<PickupTimeView> {
        ShowFlightDetailsCommand() {
            super("showFlightDetails", AddToEndStrategy.class);
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showFlightDetails();
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Field-less command; each instance stands for one showTimePicker call.
     */
    public class ShowTimePickerCommand extends ViewCommand<PickupTimeView> {
        ShowTimePickerCommand() {
            super("showTimePicker", AddToEndStrategy.class);
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showTimePicker();
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Carries the visibility flag given to setFlightStatusVisible.
     */
    public class SetFlightStatusVisibleCommand extends ViewCommand<PickupTimeView> {
        public final boolean visible;

        SetFlightStatusVisibleCommand(boolean visible) {
            super("setFlightStatusVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setFlightStatusVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Keeps the flight details text so a restored view shows the same string.
     */
    public class SetFlightDetailsCommand extends ViewCommand<PickupTimeView> {
        public final String flightDetails;

        SetFlightDetailsCommand(String flightDetails) {
            super("setFlightDetails", AddToEndStrategy.class);
            this.flightDetails = flightDetails;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setFlightDetails(flightDetails);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Replays showFlightStatus with the status text captured at call time.
     */
    public class ShowFlightStatusCommand extends ViewCommand<PickupTimeView> {
        public final String flightStatus;

        ShowFlightStatusCommand(String flightStatus) {
            super("showFlightStatus", AddToEndStrategy.class);
            this.flightStatus = flightStatus;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showFlightStatus(flightStatus);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Holds the departure airport string passed to showDepartureAirport.
     */
    public class ShowDepartureAirportCommand extends ViewCommand<PickupTimeView> {
        public final String departureAirport;

        ShowDepartureAirportCommand(String departureAirport) {
            super("showDepartureAirport", AddToEndStrategy.class);
            this.departureAirport = departureAirport;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showDepartureAirport(departureAirport);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Keeps the int passed to openExtraTime so replay opens it with the same value.
     */
    public class OpenExtraTimeCommand extends ViewCommand<PickupTimeView> {
        public final int extraMinutes;

        OpenExtraTimeCommand(int extraMinutes) {
            super("openExtraTime", AddToEndStrategy.class);
            this.extraMinutes = extraMinutes;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.openExtraTime(extraMinutes);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Holds the string passed to setExtraMinutes, under the field name string.
     */
    public class SetExtraMinutesCommand extends ViewCommand<PickupTimeView> {
        public final String string;

        SetExtraMinutesCommand(String string) {
            super("setExtraMinutes", AddToEndStrategy.class);
            this.string = string;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setExtraMinutes(string);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Holds the string passed to setCurrentPickupTime, under the field name string.
     */
    public class SetCurrentPickupTimeCommand extends ViewCommand<PickupTimeView> {
        public final String string;

        SetCurrentPickupTimeCommand(String string) {
            super("setCurrentPickupTime", AddToEndStrategy.class);
            this.string = string;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setCurrentPickupTime(string);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Field-less command replaying hideCurrentPickupTime.
     */
    public class HideCurrentPickupTimeCommand extends ViewCommand<PickupTimeView> {
        HideCurrentPickupTimeCommand() {
            super("hideCurrentPickupTime", AddToEndStrategy.class);
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.hideCurrentPickupTime();
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Carries the flag passed to setNowButtonVisible.
     */
    public class SetNowButtonVisibleCommand extends ViewCommand<PickupTimeView> {
        public final boolean visible;

        SetNowButtonVisibleCommand(boolean visible) {
            super("setNowButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setNowButtonVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Replays setLinkToLandingActivated with the checked flag.
     */
    public class SetLinkToLandingActivatedCommand extends ViewCommand<PickupTimeView> {
        public final boolean checked;

        SetLinkToLandingActivatedCommand(boolean checked) {
            // This is the only command in the class that names ExecuteAndClearStateStrategy,
            // matching the annotation on the interface method.
            super("setLinkToLandingActivated", ExecuteAndClearStateStrategy.class);
            this.checked = checked;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setLinkToLandingActivated(checked);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries the two Calendar references passed to showBookingDate.
     */
    public class ShowBookingDateCommand extends ViewCommand<PickupTimeView> {
        public final Calendar start;

        public final Calendar selected;

        ShowBookingDateCommand(Calendar start, Calendar selected) {
            super("showBookingDate", AddToEndStrategy.class);
            this.start = start;
            this.selected = selected;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showBookingDate(start, selected);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Replays the two-argument showError overload with both the exception and the cancelable flag.
     */
    public class ShowErrorCommand extends ViewCommand<PickupTimeView> {
        public final BookingException exception;

        public final boolean cancelable;

        /**
         * Uses the tag showError, which ShowError1Command shares; the two classes differ in their
         * fields and in which overload apply calls.
         */
        ShowErrorCommand(BookingException exception, boolean cancelable) {
            super("showError", AddToEndStrategy.class);
            this.exception = exception;
            this.cancelable = cancelable;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showError(exception, cancelable);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Keeps the flag passed to setExtraMinutesVisible.
     */
    public class SetExtraMinutesVisibleCommand extends ViewCommand<PickupTimeView> {
        public final boolean visible;

        SetExtraMinutesVisibleCommand(boolean visible) {
            super("setExtraMinutesVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setExtraMinutesVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Keeps the flag passed to setSelectButtonEnabled.
     */
    public class SetSelectButtonEnabledCommand extends ViewCommand<PickupTimeView> {
        public final boolean enabled;

        SetSelectButtonEnabledCommand(boolean enabled) {
            super("setSelectButtonEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.setSelectButtonEnabled(enabled);
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Field-less command replaying showProgress.
     */
    public class ShowProgressCommand extends ViewCommand<PickupTimeView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Field-less command replaying hideProgress.
     */
    public class HideProgressCommand extends ViewCommand<PickupTimeView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Replays the single-argument showError overload with the stored exception.
     */
    public class ShowError1Command extends ViewCommand<PickupTimeView> {
        public final BookingException e;

        ShowError1Command(BookingException e) {
            // Shares the tag showError with ShowErrorCommand but is a separate class with a single
            // field.
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(PickupTimeView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }
}
