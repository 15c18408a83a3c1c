/*
 * Records each call made on a CheckBookingAvailabilityView as a command object, so that calls made
 * while no view is attached, or before a view was recreated, can be replayed onto it later. Each
 * interface method builds its matching inner command and hands it to mViewCommands.beforeApply. It
 * then forwards the call to each view currently in mViews and marks the command as applied for
 * that view through getCurrentState. restoreState is the other half: when a view attaches,
 * mViewCommands.reapply runs each queued command not yet in that view's current-state set. All
 * commands use AddToEndStrategy, so every call is appended and kept, and replays happen in call
 * order.
 */
package com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.ResponseTimeRange;

import java.util.Set;

public class CheckBookingAvailabilityView$$State extends MvpViewState<CheckBookingAvailabilityView> implements CheckBookingAvailabilityView {
    /**
     * Ordered queue of commands shared by all attached views; it outlives any single view, which
     * is what lets restoreState bring a newly attached view up to date.
     */
    private ViewCommands<CheckBookingAvailabilityView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(CheckBookingAvailabilityView view, Set<ViewCommand<CheckBookingAvailabilityView>> currentState) {
        // Nothing has been called yet, so there is nothing to replay and reapply is skipped.
        if (this.mViewCommands.isEmpty()) {
            return;
        }
        // currentState holds the commands this view has already received; reapply runs only the
        // others, and each command's apply adds itself to that set, so restoring the same view
        // twice does not repeat calls.
        this.mViewCommands.reapply(view, currentState);
    }

    @Override
    public void setResponseTimeRange(ResponseTimeRange responseTimeRange) {
        CheckBookingAvailabilityView$$State.SetResponseTimeRangeCommand command = new CheckBookingAvailabilityView$$State.SetResponseTimeRangeCommand(responseTimeRange);
        // The command is queued before the view check, so a call made while no view is attached is
        // still recorded and delivered on the next restoreState.
        this.mViewCommands.beforeApply(command);
        // With no attached view the method stops here: the queue keeps the command but afterApply
        // is not reached.
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            // The command is marked as applied for this view before the call, so a later
            // restoreState for the same view will not run it again.
            this.getCurrentState(view).add(command);
            view.setResponseTimeRange(responseTimeRange);
        }

        // Runs once for all views after the loop; with AddToEndStrategy the queue is left as
        // beforeApply made it.
        this.mViewCommands.afterApply(command);
    }

    @Override
    public void onAddressReceived(Address address) {
        // Same flow as setResponseTimeRange; the command keeps the Address reference it was given,
        // and a view restored later receives that same object.
        CheckBookingAvailabilityView$$State.OnAddressReceivedCommand command = new CheckBookingAvailabilityView$$State.OnAddressReceivedCommand(address);
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.onAddressReceived(address);
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void setTimeValueText(String timeText) {
        // Each call adds its own command rather than replacing the last one, so calls with texts
        // A, B and C replay as three calls in that order and the view ends showing C.
        CheckBookingAvailabilityView$$State.SetTimeValueTextCommand command = new CheckBookingAvailabilityView$$State.SetTimeValueTextCommand(timeText);
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.setTimeValueText(timeText);
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void setAvailable() {
        // setAvailable and setNotAvailable are separate commands that both stay queued; on replay
        // the one called later runs last and decides what the view ends up showing.
        CheckBookingAvailabilityView$$State.SetAvailableCommand command = new CheckBookingAvailabilityView$$State.SetAvailableCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.setAvailable();
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void showWarning(String warningMessage, boolean withCall) {
        // Both arguments are stored on the command, so a replayed warning keeps the same message
        // and the same withCall flag.
        CheckBookingAvailabilityView$$State.ShowWarningCommand command = new CheckBookingAvailabilityView$$State.ShowWarningCommand(warningMessage, withCall);
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.showWarning(warningMessage, withCall);
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void hideWarning() {
        // Hiding does not remove the earlier ShowWarningCommand from the queue; a restored view
        // runs the show and then the hide, in call order.
        CheckBookingAvailabilityView$$State.HideWarningCommand command = new CheckBookingAvailabilityView$$State.HideWarningCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.hideWarning();
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void setNotAvailable() {
        // See setAvailable: the later of the two calls wins on replay only because of call order.
        CheckBookingAvailabilityView$$State.SetNotAvailableCommand command = new CheckBookingAvailabilityView$$State.SetNotAvailableCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.setNotAvailable();
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void showCheckBookingAvailabilityError(boolean responseBlock) {
        // The responseBlock flag is stored, so replay passes the same value the presenter gave.
        CheckBookingAvailabilityView$$State.ShowCheckBookingAvailabilityErrorCommand command = new CheckBookingAvailabilityView$$State.ShowCheckBookingAvailabilityErrorCommand(responseBlock);
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.showCheckBookingAvailabilityError(responseBlock);
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        // Example: showProgress then hideProgress while no view is attached queues both; when a
        // view attaches, restoreState runs them in that order and the view ends with progress
        // hidden.
        CheckBookingAvailabilityView$$State.ShowProgressCommand command = new CheckBookingAvailabilityView$$State.ShowProgressCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.showProgress();
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // Paired with showProgress; without this command in the queue a restored view would be
        // left showing progress.
        CheckBookingAvailabilityView$$State.HideProgressCommand command = new CheckBookingAvailabilityView$$State.HideProgressCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.hideProgress();
        }

        this.mViewCommands.afterApply(command);
    }

    @Override
    public void showError(BookingException e) {
        // The exception object itself is stored and passed again on every replay to a view that
        // has not yet received it.
        CheckBookingAvailabilityView$$State.ShowErrorCommand command = new CheckBookingAvailabilityView$$State.ShowErrorCommand(e);
        this.mViewCommands.beforeApply(command);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        for (CheckBookingAvailabilityView view : this.mViews) {
            this.getCurrentState(view).add(command);
            view.showError(e);
        }

        this.mViewCommands.afterApply(command);
    }

    /**
     * Each inner command has the same shape: the constructor passes the method name and
     * AddToEndStrategy to ViewCommand, final fields hold the call's arguments, and apply calls the
     * view and then records itself in the outer state's set for that view.
     */
    public class ShowErrorCommand extends ViewCommand<CheckBookingAvailabilityView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // The strategy class given here decides how beforeApply and afterApply treat this
            // command in the queue.
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.showError(e);
            // Recording after the call means a view is marked only once the call has returned
            // without throwing.
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<CheckBookingAvailabilityView> {
        HideProgressCommand() {
            // Carries no arguments; each hideProgress call still creates and queues a separate
            // instance.
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.hideProgress();
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<CheckBookingAvailabilityView> {
        ShowProgressCommand() {
            // Carries no arguments, like HideProgressCommand; the two are replayed in whatever
            // order they were called.
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.showProgress();
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowCheckBookingAvailabilityErrorCommand extends ViewCommand<CheckBookingAvailabilityView> {
        public final boolean responseBlock;

        ShowCheckBookingAvailabilityErrorCommand(boolean responseBlock) {
            super("showCheckBookingAvailabilityError", AddToEndStrategy.class);
            // The flag is final, so the replayed value cannot change after the command is queued.
            this.responseBlock = responseBlock;
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.showCheckBookingAvailabilityError(responseBlock);
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SetNotAvailableCommand extends ViewCommand<CheckBookingAvailabilityView> {
        SetNotAvailableCommand() {
            // Replaying this after an older SetAvailableCommand leaves the view in the
            // not-available state.
            super("setNotAvailable", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.setNotAvailable();
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class HideWarningCommand extends ViewCommand<CheckBookingAvailabilityView> {
        HideWarningCommand() {
            // Carries no arguments; it only undoes a warning if it was called after the matching
            // show.
            super("hideWarning", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.hideWarning();
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowWarningCommand extends ViewCommand<CheckBookingAvailabilityView> {
        public final String warningMessage;
        public final boolean withCall;

        ShowWarningCommand(String warningMessage, boolean withCall) {
            super("showWarning", AddToEndStrategy.class);
            // Both values are captured at call time; later changes to the caller's variables do
            // not affect replay.
            this.warningMessage = warningMessage;
            this.withCall = withCall;
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.showWarning(warningMessage, withCall);
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SetAvailableCommand extends ViewCommand<CheckBookingAvailabilityView> {
        SetAvailableCommand() {
            // Argument-free twin of SetNotAvailableCommand; order in the queue decides which state
            // is shown.
            super("setAvailable", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.setAvailable();
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SetTimeValueTextCommand extends ViewCommand<CheckBookingAvailabilityView> {
        public final String timeText;

        SetTimeValueTextCommand(String timeText) {
            super("setTimeValueText", AddToEndStrategy.class);
            // The String is held as passed, including null if the caller passed null.
            this.timeText = timeText;
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.setTimeValueText(timeText);
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class OnAddressReceivedCommand extends ViewCommand<CheckBookingAvailabilityView> {
        public final Address address;

        OnAddressReceivedCommand(Address address) {
            super("onAddressReceived", AddToEndStrategy.class);
            // Holds the caller's Address reference for every later replay.
            this.address = address;
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.onAddressReceived(address);
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SetResponseTimeRangeCommand extends ViewCommand<CheckBookingAvailabilityView> {
        public final ResponseTimeRange responseTimeRange;

        SetResponseTimeRangeCommand(ResponseTimeRange responseTimeRange) {
            super("setResponseTimeRange", AddToEndStrategy.class);
            // Holds the caller's ResponseTimeRange reference; replay passes the same object.
            this.responseTimeRange = responseTimeRange;
        }

        @Override
        public void apply(CheckBookingAvailabilityView mvpView) {
            mvpView.setResponseTimeRange(responseTimeRange);
            // Same bookkeeping as every other command: mark this view as having received it so
            // reapply skips it next time.
            CheckBookingAvailabilityView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
