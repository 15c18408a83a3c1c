/*
 * Sits between the presenter and its views. Each PasswordConfirmationView call becomes a
 * ViewCommand: its strategy queues it, every attached view runs it, and the command is recorded in
 * that view's current state. A view that attaches later has the queue replayed through
 * restoreState. Progress, warning and error commands stay in the queue, so a recreated fragment
 * sees them again in their original order. The three navigation commands (onCorrectPassword,
 * openPrivatePasswordReset, openPasswordResetConfirm) leave the queue once delivered, so a
 * recreated screen does not finish a second time or restart a reset activity.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Iterator;
import java.util.Set;

public class PasswordConfirmationView$$State extends MvpViewState<PasswordConfirmationView> implements PasswordConfirmationView {
    /**
     * Replay queue. beforeApply lets a command's strategy update the queue before delivery, and
     * afterApply lets it update the queue after delivery.
     */
    private ViewCommands<PasswordConfirmationView> mViewCommands = new ViewCommands<>();

    /**
     * An empty queue means nothing to replay. currentState holds the commands this view has
     * already run, and reapply works from the queue together with that set.
     */
    public void restoreState(PasswordConfirmationView view, Set<ViewCommand<PasswordConfirmationView>> currentState) {
        if (this.mViewCommands.isEmpty()) {
            return;
        }
        this.mViewCommands.reapply(view, currentState);
    }

    /**
     * Every method below follows this pattern: queue the command first, then deliver it. With no
     * view attached, the command only sits in the queue until restoreState. Because afterApply
     * runs only when at least one view received the command, a success that arrives while the
     * fragment is detached stays queued. It is delivered once on reattach and then dropped.
     */
    public void onCorrectPassword() {
        OnCorrectPasswordCommand command = new OnCorrectPasswordCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordConfirmationView view = (PasswordConfirmationView)iterator.next();
                // Recording the command before calling the view keeps this view's current state in
                // step with what it has actually run.
                this.getCurrentState(view).add(command);
                view.onCorrectPassword();
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Errors stay in the queue, so a view that attaches again runs every past error through the
     * activity's overlay, in order.
     */
    public void showError(BookingException e) {
        ShowErrorCommand command = new ShowErrorCommand(e);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordConfirmationView view = (PasswordConfirmationView)iterator.next();
                this.getCurrentState(view).add(command);
                view.showError(e);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Example trace: after showProgress followed by hideProgress, the queue holds both. A
     * recreated view shows the dialog, then dismisses it, and ends with no dialog.
     */
    public void hideProgress() {
        PasswordConfirmationView$$State.HideProgressCommand command = new PasswordConfirmationView$$State.HideProgressCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordConfirmationView view = (PasswordConfirmationView)iterator.next();
                this.getCurrentState(view).add(command);
                view.hideProgress();
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Each warning is appended. On replay the warnings run in order, so the message left in the
     * box is the last one sent.
     */
    public void showWarning(String message) {
        PasswordConfirmationView$$State.ShowWarningCommand command = new PasswordConfirmationView$$State.ShowWarningCommand(message);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordConfirmationView view = (PasswordConfirmationView)iterator.next();
                this.getCurrentState(view).add(command);
                view.showWarning(message);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * The email travels in the command, so a view that receives it late still opens the right
     * account's reset screen.
     */
    public void openPrivatePasswordReset(String email) {
        PasswordConfirmationView$$State.OpenPrivatePasswordResetCommand command = new PasswordConfirmationView$$State.OpenPrivatePasswordResetCommand(email);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordConfirmationView view = (PasswordConfirmationView)iterator.next();
                this.getCurrentState(view).add(command);
                view.openPrivatePasswordReset(email);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Both values are captured when the call is made; a later delivery uses them unchanged.
     */
    public void openPasswordResetConfirm(String email, String accountNumber) {
        PasswordConfirmationView$$State.OpenPasswordResetConfirmCommand command = new PasswordConfirmationView$$State.OpenPasswordResetConfirmCommand(email, accountNumber);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordConfirmationView view = (PasswordConfirmationView)iterator.next();
                this.getCurrentState(view).add(command);
                view.openPasswordResetConfirm(email, accountNumber);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    public void showProgress() {
        PasswordConfirmationView$$State.ShowProgressCommand command = new PasswordConfirmationView$$State.ShowProgressCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                PasswordConfirmationView view = (PasswordConfirmationView)iterator.next();
                this.getCurrentState(view).add(command);
                view.showProgress();
            }

            this.mViewCommands.afterApply(command);
        }
    }

    public class ShowErrorCommand extends ViewCommand<PasswordConfirmationView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // AddToEndStrategy appends every call and removes none. Navigation commands use a
            // one-execution strategy, so they leave the queue once delivered.
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        /**
         * Replay path: runs the same view method as the direct call and adds the command to this
         * view's current state, just as the direct path does.
         */
        public void apply(PasswordConfirmationView view) {
            view.showError(this.e);
            PasswordConfirmationView$$State.this.getCurrentState(view).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<PasswordConfirmationView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        /**
         * Replayed in the same queue position it held when it was first sent, after the matching
         * showProgress.
         */
        public void apply(PasswordConfirmationView view) {
            view.hideProgress();
            PasswordConfirmationView$$State.this.getCurrentState(view).add(this);
        }
    }

    public class ShowWarningCommand extends ViewCommand<PasswordConfirmationView> {
        public final String message;

        ShowWarningCommand(String message) {
            super("showWarning", AddToEndStrategy.class);
            this.message = message;
        }

        public void apply(PasswordConfirmationView view) {
            view.showWarning(this.message);
            PasswordConfirmationView$$State.this.getCurrentState(view).add(this);
        }
    }

    public class OpenPrivatePasswordResetCommand extends ViewCommand<PasswordConfirmationView> {
        public final String email;

        /**
         * One-execution, so recreating the screen does not open the private reset screen a second
         * time.
         */
        OpenPrivatePasswordResetCommand(String email) {
            super("openPrivatePasswordReset", OneExecutionStateStrategy.class);
            this.email = email;
        }

        public void apply(PasswordConfirmationView view) {
            view.openPrivatePasswordReset(this.email);
            PasswordConfirmationView$$State.this.getCurrentState(view).add(this);
        }
    }

    public class OpenPasswordResetConfirmCommand extends ViewCommand<PasswordConfirmationView> {
        public final String email;
        public final String accountNumber;

        OpenPasswordResetConfirmCommand(String email, String accountNumber) {
            // Delivered once: returning from PasswordResetConfirmActivity to a recreated fragment
            // does not start it again.
            super("openPasswordResetConfirm", OneExecutionStateStrategy.class);
            this.email = email;
            this.accountNumber = accountNumber;
        }

        public void apply(PasswordConfirmationView view) {
            view.openPasswordResetConfirm(this.email, this.accountNumber);
            PasswordConfirmationView$$State.this.getCurrentState(view).add(this);
        }
    }

    public class OnCorrectPasswordCommand extends ViewCommand<PasswordConfirmationView> {
        OnCorrectPasswordCommand() {
            // One-execution, so a replay cannot call finish on the hosting activity again.
            super("onCorrectPassword", OneExecutionStateStrategy.class);
        }

        public void apply(PasswordConfirmationView view) {
            view.onCorrectPassword();
            PasswordConfirmationView$$State.this.getCurrentState(view).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<PasswordConfirmationView> {
        ShowProgressCommand() {
            // Appended like hideProgress, which keeps each show and hide pair in its original
            // order for replay.
            super("showProgress", AddToEndStrategy.class);
        }

        public void apply(PasswordConfirmationView view) {
            view.showProgress();
            PasswordConfirmationView$$State.this.getCurrentState(view).add(this);
        }
    }
}
