/*
 * Sits between BookingListPresenter and the attached BookingListView. Each view method wraps its
 * arguments in a command, lets the command store record it according to the command's strategy,
 * and then applies it to every attached view. Every method keeps the same order: beforeApply, then
 * each view, then afterApply. restoreState replays the stored commands to a view that attaches
 * later.
 */
package com.valmelia.booking.lib.ui.activities.bookinglist;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;

import java.util.List;
import java.util.Set;

/**
 * Records commands sent to the view, as their strategies allow, and replays them to views that
 * attach later. Commands issued with no view attached are still recorded unless their strategy
 * skips them.
 */
public class BookingListView$$State extends MvpViewState<BookingListView> implements BookingListView {

    @Override
    public void restoreState(BookingListView view, Set<ViewCommand<BookingListView>> currentState) {
        if (mViewCommands.isEmpty()) {
            return;
        }

        // reapply is given the view's current state, so commands that view already holds are not
        // applied again.
        mViewCommands.reapply(view, currentState);
    }

    /**
     * Command store that restoreState replays. Each strategy decides in beforeApply and afterApply
     * what the store keeps.
     */
    private ViewCommands<BookingListView> mViewCommands = new ViewCommands<>();


    public void showBookings(List<Booking> current, List<Booking> recent) {
        ShowBookingsCommand showBookingsCommand = new ShowBookingsCommand(current, recent);
        mViewCommands.beforeApply(showBookingsCommand);

        // With no view attached, the method returns right after beforeApply, so the command is
        // only stored and afterApply is not called.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingListView view : mViews) {
            // The command is added to the view's current state before the call, so a later
            // restoreState for this view does not repeat it.
            getCurrentState(view).add(showBookingsCommand);
            view.showBookings(current, recent);
        }

        mViewCommands.afterApply(showBookingsCommand);
    }

    public class ShowBookingsCommand extends ViewCommand<BookingListView> {
        public final List<Booking> current;
        public final List<Booking> recent;

        ShowBookingsCommand(List<Booking> current, List<Booking> recent) {
            // AddToEndSingleStrategy keeps only the latest showBookings, so a view that reattaches
            // gets just the most recent lists.
            super("showBookings", AddToEndSingleStrategy.class);
            this.current = current;
            this.recent = recent;
        }

        @Override
        public void apply(BookingListView view) {
            view.showBookings(current, recent);
            // Replaying through apply records the command in the view's current state, the same
            // way the direct call in showBookings does.
            getCurrentState(view).add(this);
        }
    }


    /**
     * The presenter calls this when loadBookings fails. Each error gets its own command.
     */
    public void showError(Throwable throwable) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(throwable);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingListView view : mViews) {
            getCurrentState(view).add(showErrorCommand);
            view.showError(throwable);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    public class ShowErrorCommand extends ViewCommand<BookingListView> {
        public final Throwable throwable;

        ShowErrorCommand(Throwable throwable) {
            // AddToEndStrategy appends each error, so a view that attaches later receives every
            // recorded error, in order.
            super("showError", AddToEndStrategy.class);
            this.throwable = throwable;
        }

        @Override
        public void apply(BookingListView view) {
            view.showError(throwable);
            getCurrentState(view).add(this);
        }
    }


    public void openBookingDetails(Long remoteId) {
        OpenBookingDetailsCommand openBookingDetailsCommand = new OpenBookingDetailsCommand(remoteId);
        mViewCommands.beforeApply(openBookingDetailsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingListView view : mViews) {
            getCurrentState(view).add(openBookingDetailsCommand);
            view.openBookingDetails(remoteId);
        }

        mViewCommands.afterApply(openBookingDetailsCommand);
    }

    public class OpenBookingDetailsCommand extends ViewCommand<BookingListView> {
        public final Long remoteId;

        OpenBookingDetailsCommand(Long remoteId) {
            // Skipped by the state, so a view that attaches later does not navigate again on
            // replay.
            super("openBookingDetails", SkipStrategy.class);
            this.remoteId = remoteId;
        }

        @Override
        public void apply(BookingListView view) {
            view.openBookingDetails(remoteId);
            getCurrentState(view).add(this);
        }
    }


    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingListView view : mViews) {
            getCurrentState(view).add(showProgressCommand);
            view.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    public class ShowProgressCommand extends ViewCommand<BookingListView> {
        ShowProgressCommand() {
            // This is appended like hideProgress, so replay runs the two in the order they were
            // issued and the footer ends as the last call left it.
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(BookingListView view) {
            view.showProgress();
            getCurrentState(view).add(this);
        }
    }


    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingListView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    public class HideProgressCommand extends ViewCommand<BookingListView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(BookingListView view) {
            view.hideProgress();
            getCurrentState(view).add(this);
        }
    }


    /**
     * This overload takes a BookingException and has its own command class, while sharing the
     * showError tag with showError(Throwable).
     */
    public void showError(BookingException e) {
        ShowError1Command showError1Command = new ShowError1Command(e);
        mViewCommands.beforeApply(showError1Command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingListView view : mViews) {
            getCurrentState(view).add(showError1Command);
            view.showError(e);
        }

        mViewCommands.afterApply(showError1Command);
    }

    public class ShowError1Command extends ViewCommand<BookingListView> {
        public final BookingException e;

        ShowError1Command(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(BookingListView view) {
            view.showError(e);
            getCurrentState(view).add(this);
        }
    }
}
