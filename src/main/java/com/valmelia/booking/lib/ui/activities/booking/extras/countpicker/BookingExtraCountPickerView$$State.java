/*
 * Sits between the presenter and any attached count-picker views. Each view call is wrapped in a
 * command object, recorded in a shared command list and forwarded to every currently attached
 * view. When a view attaches later, restoreState replays the recorded commands onto it, so a
 * recreated screen still gets the counter setup and the completion. Both commands use the
 * add-to-end strategy, so the recorded list keeps them in call order.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.model.BookingExtra;

import java.util.Iterator;
import java.util.Set;

public class BookingExtraCountPickerView$$State extends MvpViewState<BookingExtraCountPickerView> implements BookingExtraCountPickerView {
    /**
     * Command history shared by all attached views. beforeApply records a command even when no
     * view is attached, so it can be replayed later.
     */
    private ViewCommands<BookingExtraCountPickerView> mViewCommands = new ViewCommands<BookingExtraCountPickerView>();

    @Override
    public void restoreState(BookingExtraCountPickerView view, Set<ViewCommand<BookingExtraCountPickerView>> currentState) {
        if (this.mViewCommands.isEmpty()) {
            return;
        }

        this.mViewCommands.reapply(view, currentState);
    }

    @Override
    public void onComplete(BookingExtra bookingExtra) {
        BookingExtraCountPickerView$$State.OnCompleteCommand onCompleteCommand = new BookingExtraCountPickerView$$State.OnCompleteCommand(bookingExtra);
        // The command is recorded before the attached-view check, so a completion issued while no
        // view is attached still reaches the next view that attaches.
        this.mViewCommands.beforeApply(onCompleteCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator i$ = this.mViews.iterator();

        while(i$.hasNext()) {
            BookingExtraCountPickerView view = (BookingExtraCountPickerView)i$.next();
            // Marking the command in this view's current state before calling the view lets a
            // later restore tell what this view has already received.
            this.getCurrentState(view).add(onCompleteCommand);
            view.onComplete(bookingExtra);
        }

        // afterApply lets the strategy adjust the history once every attached view has run the
        // command.
        this.mViewCommands.afterApply(onCompleteCommand);
    }

    @Override
    public void initializeCounter(int value, int maxCount) {
        BookingExtraCountPickerView$$State.InitializeCounterCommand initializeCounterCommand = new BookingExtraCountPickerView$$State.InitializeCounterCommand(value, maxCount);
        this.mViewCommands.beforeApply(initializeCounterCommand);
        if (this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator i$ = this.mViews.iterator();

        while(i$.hasNext()) {
            BookingExtraCountPickerView view = (BookingExtraCountPickerView)i$.next();
            this.getCurrentState(view).add(initializeCounterCommand);
            view.initializeCounter(value, maxCount);
        }

        this.mViewCommands.afterApply(initializeCounterCommand);
    }

    /**
     * Replayable snapshot of one initializeCounter call. count holds the value argument and limit
     * holds maxCount.
     */
    public class InitializeCounterCommand extends ViewCommand<BookingExtraCountPickerView> {
        public final int count;
        public final int limit;

        InitializeCounterCommand(int count, int limit) {
            super("initializeCounter", AddToEndStrategy.class);
            this.count = count;
            this.limit = limit;
        }

        public void apply(BookingExtraCountPickerView mvpView) {
            mvpView.initializeCounter(this.count, this.limit);
            // apply is the replay path, so it records itself in the view's current state just as
            // the live forwarding loop does.
            BookingExtraCountPickerView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class OnCompleteCommand extends ViewCommand<BookingExtraCountPickerView> {
        /**
         * The extra is held by reference, so a replay delivers the object with whatever count it
         * carries at replay time.
         */
        public final BookingExtra bookingExtra;

        OnCompleteCommand(BookingExtra bookingExtra) {
            super("onComplete", AddToEndStrategy.class);
            this.bookingExtra = bookingExtra;
        }

        public void apply(BookingExtraCountPickerView mvpView) {
            mvpView.onComplete(this.bookingExtra);
            BookingExtraCountPickerView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
