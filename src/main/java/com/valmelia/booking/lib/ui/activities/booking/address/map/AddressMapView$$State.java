/*
 * Records each AddressMapView call and forwards it to attached views, so a view that attaches or
 * reattaches later is brought to the same state. Each public method wraps its arguments in a
 * ViewCommand and stores it in mViewCommands. If any views are attached, it then adds the command
 * to each view's current-state set and invokes the view. restoreState replays the stored commands
 * onto a view. Every command is registered with AddToEndStrategy, so each call is appended to the
 * stored queue in call order.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Place;

import java.util.Set;

public class AddressMapView$$State extends MvpViewState<AddressMapView> implements AddressMapView
{

    /**
     * Holds the place passed to complete so the call can be replayed. apply invokes the view and
     * then records itself in that view's current state, which matches what complete does for views
     * attached at call time.
     */
    public class CompleteCommand extends ViewCommand<AddressMapView>
    {
        public final Place place;

        CompleteCommand(Place place)
        {
            super("complete", AddToEndStrategy.class);
            this.place = place;
        }

        @Override
        public void apply(AddressMapView mvpView)
        {
            mvpView.complete(place);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Ordered store of recorded commands, filled by every method below and replayed by
     * restoreState.
     */
    private ViewCommands<AddressMapView> mViewCommands = new ViewCommands<AddressMapView>();

    @Override
    public void restoreState(AddressMapView view, Set<ViewCommand<AddressMapView>> currentState)
    {
        // An empty store means no call has been recorded yet, so the view is left untouched.
        if (mViewCommands.isEmpty())
        {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void complete(Place place)
    {
        CompleteCommand command = new CompleteCommand(place);

        // The command is stored before the attached-views check, so a call made while no view is
        // attached still reaches the next view through restoreState.
        mViewCommands.beforeApply(command);

        // With no views attached, afterApply is skipped and only the stored command remains.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (AddressMapView view : mViews)
        {
            // The command goes into the view's current-state set before the view is invoked.
            // During reapply, commands already in that set are skipped, so this view will not
            // receive the same call twice.
            getCurrentState(view).add(command);
            view.complete(place);
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Takes no arguments; each showProgress call appends another entry, so repeated calls are all
     * replayed.
     */
    public class ShowProgressCommand extends ViewCommand<AddressMapView>
    {
        ShowProgressCommand()
        {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddressMapView mvpView)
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

        for (AddressMapView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Because progress commands are appended in order, replaying showProgress followed by
     * hideProgress leaves the progress hidden.
     */
    public class HideProgressCommand extends ViewCommand<AddressMapView>
    {
        HideProgressCommand()
        {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddressMapView mvpView)
        {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void hideProgress()
    {
        HideProgressCommand command = new HideProgressCommand();

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (AddressMapView view : mViews)
        {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }
    /**
     * Keeps the BookingException instance so that a replay shows the same error to a view that
     * attaches later.
     */
    public class ShowErrorCommand extends ViewCommand<AddressMapView>
    {
        public final BookingException e;

        ShowErrorCommand(BookingException e)
        {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(AddressMapView mvpView)
        {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showError(BookingException e)
    {
        ShowErrorCommand command = new ShowErrorCommand(e);

        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for (AddressMapView view : mViews)
        {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }
}
