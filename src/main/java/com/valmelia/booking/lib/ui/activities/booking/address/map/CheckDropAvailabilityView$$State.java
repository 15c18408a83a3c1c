/*
 * Records each CheckDropAvailabilityView call from the presenter and forwards it to attached
 * views, so a view that attaches or reattaches later is brought to the same state. Each public
 * method builds a ViewCommand holding its arguments and stores it in mViewCommands. When views are
 * attached, the method adds the command to each view's current-state set before invoking the view.
 * restoreState replays the stored commands that a view has not yet received. Every command uses
 * AddToEndStrategy, so repeated calls, such as several setAvailable values, are all kept and
 * replayed in their original order.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;

import java.util.Set;

public class CheckDropAvailabilityView$$State extends MvpViewState<CheckDropAvailabilityView>
        implements CheckDropAvailabilityView
{

    /**
     * Holds the address given to onAddressReceived. apply calls the view first and then records
     * itself in that view's current state, so a later replay does not repeat it.
     */
    public class OnAddressReceivedCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        public final Address address;

        OnAddressReceivedCommand(Address address)
        {
            super("onAddressReceived", AddToEndStrategy.class);
            this.address = address;
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.onAddressReceived(address);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Ordered store of recorded commands, filled by every method below and replayed by
     * restoreState.
     */
    private ViewCommands<CheckDropAvailabilityView> mViewCommands = new ViewCommands<CheckDropAvailabilityView>();

    @Override
    public void restoreState(CheckDropAvailabilityView view, Set<ViewCommand<CheckDropAvailabilityView>> currentState)
    {
        // An empty store means no call has been recorded yet, so the view keeps whatever it
        // already shows.
        if (mViewCommands.isEmpty())
        {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void onAddressReceived(Address address)
    {
        OnAddressReceivedCommand command = new OnAddressReceivedCommand(address);

        // The command is stored before the attached-views check, so a call made with no view
        // attached is kept and reaches the next view through restoreState.
        mViewCommands.beforeApply(command);

        // Returning here also skips afterApply, which runs only after attached views have been
        // updated.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            // The command enters the view's current-state set before the view is invoked, so
            // reapply skips it for this view and the call is not delivered twice.
            getCurrentState(view).add(command);
            view.onAddressReceived(address);
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Each value is kept in its own command. Under AddToEndStrategy, replaying setAvailable(true)
     * and then setAvailable(false) runs both in order and ends with the view unavailable, the last
     * value set.
     */
    public class SetAvailableCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        public final boolean available;

        SetAvailableCommand(boolean available)
        {
            super("setAvailable", AddToEndStrategy.class);
            this.available = available;
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.setAvailable(available);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void setAvailable(boolean available)
    {
        SetAvailableCommand command = new SetAvailableCommand(available);

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.setAvailable(available);
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Carries both the message and the withCall flag, so a replay shows the same text with the
     * same call option.
     */
    public class ShowWarningCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        public final String warningMessage;
        public final boolean withCall;

        ShowWarningCommand(String warningMessage, boolean withCall)
        {
            super("showWarning", AddToEndStrategy.class);
            this.warningMessage = warningMessage;
            this.withCall = withCall;
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.showWarning(warningMessage, withCall);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showWarning(String warningMessage, boolean withCall)
    {
        // Every call appends another entry, so two warnings issued one after another are both
        // replayed in that order.
        ShowWarningCommand command = new ShowWarningCommand(warningMessage, withCall);

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showWarning(warningMessage, withCall);
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Takes no arguments; replayed in its place among the warnings, it hides a warning recorded
     * before it but not one recorded after it.
     */
    public class HideWarningCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        HideWarningCommand()
        {
            super("hideWarning", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.hideWarning();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void hideWarning()
    {
        HideWarningCommand command = new HideWarningCommand();

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.hideWarning();
        }

        mViewCommands.afterApply(command);
    }
    /**
     * The presenter sends the stop order once, from init, so this stored command is how a view
     * that attaches later still receives it.
     */
    public class ShowStopsNumberCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        public final int stopOrder;

        ShowStopsNumberCommand(int stopOrder)
        {
            super("showStopsNumber", AddToEndStrategy.class);
            this.stopOrder = stopOrder;
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.showStopsNumber(stopOrder);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showStopsNumber(int stopOrder)
    {
        // Like every method here, this stores the command even when no view is attached, so the
        // stop number set during init is not lost.
        ShowStopsNumberCommand command = new ShowStopsNumberCommand(stopOrder);

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showStopsNumber(stopOrder);
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Takes no arguments; the presenter issues it on the error path, after hideProgress and
     * setAvailable(false), and replay keeps that order.
     */
    public class ClearTextCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        ClearTextCommand()
        {
            super("clearText", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.clearText();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void clearText()
    {
        ClearTextCommand command = new ClearTextCommand();

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.clearText();
        }

        mViewCommands.afterApply(command);
    }
    /**
     * responseTime is an Integer, so a null value is stored and passed to the view unchanged, both
     * on the call and on replay.
     */
    public class ShowResponseTimeCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        public final Integer responseTime;

        ShowResponseTimeCommand(Integer responseTime)
        {
            super("showResponseTime", AddToEndStrategy.class);
            this.responseTime = responseTime;
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.showResponseTime(responseTime);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showResponseTime(Integer responseTime)
    {
        // Only reached for pickup checks, where the presenter reads the response time from a
        // booking-availability response.
        ShowResponseTimeCommand command = new ShowResponseTimeCommand(responseTime);

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showResponseTime(responseTime);
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Holds the address text rather than the Address object, so the view receives the same string
     * on replay.
     */
    public class ShowAddressCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        public final String address;

        ShowAddressCommand(String address)
        {
            super("showAddress", AddToEndStrategy.class);
            this.address = address;
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.showAddress(address);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showAddress(String address)
    {
        ShowAddressCommand command = new ShowAddressCommand(address);

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showAddress(address);
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Takes no arguments; the presenter sends it for every coordinate emission, so each check adds
     * one entry.
     */
    public class ShowProgressCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        ShowProgressCommand()
        {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showProgress()
    {
        ShowProgressCommand command = new ShowProgressCommand();

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Paired with showProgress. Because both are appended in order, replaying a finished check
     * runs show and then hide, leaving the progress hidden.
     */
    public class HideProgressCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        HideProgressCommand()
        {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void hideProgress()
    {
        // The presenter calls this on both the success path and the error path, so each finished
        // check adds one entry here.
        HideProgressCommand command = new HideProgressCommand();

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Keeps the BookingException instance so that a replay passes the same exception to the view.
     */
    public class ShowErrorCommand extends ViewCommand<CheckDropAvailabilityView>
    {
        public final BookingException e;

        ShowErrorCommand(BookingException e)
        {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(CheckDropAvailabilityView mvpView)
        {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showError(BookingException e)
    {
        // Follows the same record-then-forward sequence as the other methods: store first, stop if
        // no view is attached, otherwise mark and invoke each view.
        ShowErrorCommand command = new ShowErrorCommand(e);

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (CheckDropAvailabilityView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }
}
