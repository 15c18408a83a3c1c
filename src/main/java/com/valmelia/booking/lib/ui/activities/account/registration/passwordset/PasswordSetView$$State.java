/*
 * Sits between a presenter and its views. Each PasswordSetView call is wrapped in a command,
 * recorded in mViewCommands, and applied to every view currently attached; restoreState later
 * replays the queue to a view that attaches. The strategy of each command decides what stays
 * queued. AddToEndStrategy keeps the progress commands for replay. OneExecutionStateStrategy drops
 * passwordSet and showError once they have run, so a reattached view does not repeat them.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.passwordset;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Iterator;
import java.util.Set;

public class PasswordSetView$$State extends MvpViewState<PasswordSetView> implements PasswordSetView {

    /**
     * Queue of commands kept for replay; whether a command stays in it is decided by that
     * command's strategy in beforeApply and afterApply.
     */
    private ViewCommands<PasswordSetView> mViewCommands = new ViewCommands();

    /**
     * Called when a view attaches. currentState holds the commands that view has already received,
     * and reapply skips those, so the view gets only the commands it missed.
     */
    public void restoreState(PasswordSetView view, Set<ViewCommand<PasswordSetView>> currentState) {
        if(!this.mViewCommands.isEmpty()) {
            this.mViewCommands.reapply(view, currentState);
        }
    }

    public void passwordSet(String password) {
        PasswordSetCommand passwordSetCommand = new PasswordSetCommand(password);
        // beforeApply runs even when no view is attached, so a one-shot command waits in the queue
        // until a view arrives. afterApply runs only when at least one view received the command,
        // which is when OneExecutionStateStrategy removes it.
        this.mViewCommands.beforeApply(passwordSetCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordSetView view = (PasswordSetView)iterator.next();
                // Records the command as delivered to this view before the call, so a later
                // restoreState for the same view skips it.
                this.getCurrentState(view).add(passwordSetCommand);
                view.passwordSet(password);
            }

            this.mViewCommands.afterApply(passwordSetCommand);
        }
    }

    public void showError(BookingException e) {
        PasswordSetView$$State.ShowErrorCommand showErrorCommand = new PasswordSetView$$State.ShowErrorCommand(e);
        this.mViewCommands.beforeApply(showErrorCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordSetView view = (PasswordSetView)iterator.next();
                this.getCurrentState(view).add(showErrorCommand);
                view.showError(e);
            }

            this.mViewCommands.afterApply(showErrorCommand);
        }
    }

    public void showProgress() {
        PasswordSetView$$State.ShowProgressCommand showProgressCommand = new PasswordSetView$$State.ShowProgressCommand();
        this.mViewCommands.beforeApply(showProgressCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordSetView view = (PasswordSetView)iterator.next();
                this.getCurrentState(view).add(showProgressCommand);
                view.showProgress();
            }

            this.mViewCommands.afterApply(showProgressCommand);
        }
    }

    public void hideProgress() {
        PasswordSetView$$State.HideProgressCommand hideProgressCommand = new PasswordSetView$$State.HideProgressCommand();
        this.mViewCommands.beforeApply(hideProgressCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordSetView view = (PasswordSetView)iterator.next();
                this.getCurrentState(view).add(hideProgressCommand);
                view.hideProgress();
            }

            this.mViewCommands.afterApply(hideProgressCommand);
        }
    }

    public class HideProgressCommand extends ViewCommand<PasswordSetView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        public void apply(PasswordSetView mvpView) {
            mvpView.hideProgress();
            // Marks the command as delivered to mvpView when it is replayed, matching the
            // bookkeeping done in hideProgress.
            PasswordSetView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<PasswordSetView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        public void apply(PasswordSetView mvpView) {
            mvpView.showProgress();
            PasswordSetView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<PasswordSetView> {
        /**
         * Keeps the exception object so it can still be replayed to a view that attaches before
         * the error was delivered.
         */
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", OneExecutionStateStrategy.class);
            this.e = e;
        }

        public void apply(PasswordSetView mvpView) {
            mvpView.showError(this.e);
            PasswordSetView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class PasswordSetCommand extends ViewCommand<PasswordSetView> {
        public final String password;

        PasswordSetCommand(String password) {
            // One-shot strategy: once passwordSet reaches at least one view, the command leaves
            // the queue and is not replayed.
            super("passwordSet", OneExecutionStateStrategy.class);
            this.password = password;
        }

        public void apply(PasswordSetView mvpView) {
            mvpView.passwordSet(this.password);
            PasswordSetView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
