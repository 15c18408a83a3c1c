/*
 * Generated view state for PasswordResetView, which the presenter calls in place of the real view.
 * Each method wraps its arguments in a command and queues it with beforeApply. If no view is
 * attached it stops there. Otherwise it records the command in each view's current state, forwards
 * the call to that view and finishes with afterApply. restoreState replays the queue onto a view
 * that attaches later. Every command uses AddToEndStrategy except openLoginScreen, which uses
 * ExecuteAndClearStateStrategy.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;

import java.util.Set;

public class PasswordResetView$$State extends MvpViewState<PasswordResetView> implements PasswordResetView {

    /**
     * One command queue shared by all attached views; restoreState replays from it.
     */
    private ViewCommands<PasswordResetView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(PasswordResetView view, Set<ViewCommand<PasswordResetView>> currentState) {
        // Nothing has been queued, so there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Replays the queued commands onto the view, given the set of commands that view has
        // already received.
        mViewCommands.reapply(view, currentState);
    }





    @Override
    public void showPasswordResetSuccess(int userType, String email) {
        ShowPasswordResetSuccessCommand showPasswordResetSuccessCommand = new ShowPasswordResetSuccessCommand(userType, email);
        // Queued before the no-view check, so a command issued while no view is attached is still
        // stored for a later restoreState.
        mViewCommands.beforeApply(showPasswordResetSuccessCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PasswordResetView view : mViews) {
            Set<ViewCommand<PasswordResetView>> currentViewCommands = getCurrentState(view);
            // Recorded as delivered to this view before the call is forwarded to it.
            currentViewCommands.add(showPasswordResetSuccessCommand);
            view.showPasswordResetSuccess(userType, email);
        }

        // Reached only when at least one view was attached. With none, the method returns after
        // beforeApply alone.
        mViewCommands.afterApply(showPasswordResetSuccessCommand);
    }

    @Override
    public void updateView(String email, String accountName, int userType) {
        UpdateViewCommand updateViewCommand = new UpdateViewCommand(email, accountName, userType);
        mViewCommands.beforeApply(updateViewCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PasswordResetView view : mViews) {
            Set<ViewCommand<PasswordResetView>> currentViewCommands = getCurrentState(view);
            currentViewCommands.add(updateViewCommand);
            view.updateView(email, accountName, userType);
        }

        mViewCommands.afterApply(updateViewCommand);
    }

    @Override
    public void openLoginScreen(boolean business, String accountNumber, String email) {
        OpenLoginScreenCommand openLoginScreenCommand = new OpenLoginScreenCommand(business, accountNumber, email);
        // Same queue-then-forward steps as the other methods, but this command is handled by
        // ExecuteAndClearStateStrategy instead of AddToEndStrategy.
        mViewCommands.beforeApply(openLoginScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PasswordResetView view : mViews) {
            Set<ViewCommand<PasswordResetView>> currentViewCommands = getCurrentState(view);
            currentViewCommands.add(openLoginScreenCommand);
            view.openLoginScreen(business, accountNumber, email);
        }

        mViewCommands.afterApply(openLoginScreenCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PasswordResetView view : mViews) {
            Set<ViewCommand<PasswordResetView>> currentViewCommands = getCurrentState(view);
            currentViewCommands.add(showProgressCommand);
            view.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PasswordResetView view : mViews) {
            Set<ViewCommand<PasswordResetView>> currentViewCommands = getCurrentState(view);
            currentViewCommands.add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void showError(BookingException e) {
        // The exception object itself is kept in the command, so a replay shows the same error
        // instance.
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PasswordResetView view : mViews) {
            Set<ViewCommand<PasswordResetView>> currentViewCommands = getCurrentState(view);
            currentViewCommands.add(showErrorCommand);
            view.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }


    /**
     * Holds the arguments of one call so the queue can replay it. apply repeats the call and marks
     * the view as having received it, mirroring the direct path above.
     */
    public class ShowPasswordResetSuccessCommand extends ViewCommand<PasswordResetView> {
        public final int userType;

        public final String email;

        ShowPasswordResetSuccessCommand(int userType, String email) {
            // The first argument is the command's tag, here the method name; the second picks the
            // strategy that decides how the queue keeps the command.
            super("showPasswordResetSuccess", AddToEndStrategy.class);
            this.userType = userType;
            this.email = email;
        }

        @Override
        public void apply(PasswordResetView mvpView) {
            mvpView.showPasswordResetSuccess(userType, email);

            getCurrentState(mvpView).add(this);
        }
    }


    public class UpdateViewCommand extends ViewCommand<PasswordResetView> {
        public final String email;

        public final String accountName;

        public final int userType;

        UpdateViewCommand(String email, String accountName, int userType) {
            super("updateView", AddToEndStrategy.class);
            this.email = email;
            this.accountName = accountName;
            this.userType = userType;
        }

        @Override
        public void apply(PasswordResetView mvpView) {
            mvpView.updateView(email, accountName, userType);

            getCurrentState(mvpView).add(this);
        }
    }


    public class OpenLoginScreenCommand extends ViewCommand<PasswordResetView> {
        public final boolean business;

        public final String accountNumber;

        public final String email;

        OpenLoginScreenCommand(boolean business, String accountNumber, String email) {
            // The only command not added to the end of the queue; its handling comes from the
            // project's ExecuteAndClearStateStrategy in mvpbase.
            super("openLoginScreen", ExecuteAndClearStateStrategy.class);
            this.business = business;
            this.accountNumber = accountNumber;
            this.email = email;
        }

        @Override
        public void apply(PasswordResetView mvpView) {
            mvpView.openLoginScreen(business, accountNumber, email);

            getCurrentState(mvpView).add(this);
        }
    }


    public class ShowProgressCommand extends ViewCommand<PasswordResetView> {
        ShowProgressCommand() {
            // Carries no arguments, yet each call still creates a new command object.
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PasswordResetView mvpView) {
            mvpView.showProgress();

            getCurrentState(mvpView).add(this);
        }
    }


    public class HideProgressCommand extends ViewCommand<PasswordResetView> {
        HideProgressCommand() {
            // Queued as its own command, so a replay runs showProgress and hideProgress in the
            // order they were issued.
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PasswordResetView mvpView) {
            mvpView.hideProgress();

            getCurrentState(mvpView).add(this);
        }
    }


    public class ShowErrorCommand extends ViewCommand<PasswordResetView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(PasswordResetView mvpView) {
            mvpView.showError(e);

            getCurrentState(mvpView).add(this);
        }
    }
}
