/*
 * Generated Moxy view state for AuthView that stands between the presenter and any attached auth
 * views. Each AuthView call is wrapped in a command object and offered to the shared ViewCommands
 * queue. The call is then forwarded at once to every attached view and recorded in that view's
 * current-state set. When a view attaches later, restoreState replays the queued commands it has
 * not yet seen. Because every command uses AddToEndStrategy, calls are kept in the order they were
 * made.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

/**
 * Implements AuthView itself, so a presenter can call it like a view whether or not a real view is
 * currently attached.
 */
public class AuthView$$State
        extends MvpViewState<AuthView>
        implements AuthView
{


    /**
     * Queue of commands kept for replay, shared by every attached view; each AuthView method below
     * writes into it, and restoreState reads from it.
     */
    private ViewCommands<AuthView> mViewCommands = new ViewCommands<>();


    /**
     * Runs when a view attaches or reattaches; currentState is the set of commands that view has
     * already received, so those are not replayed twice.
     */
    @Override
    public void restoreState(AuthView view, Set<ViewCommand<AuthView>> currentState) {
        // Nothing was ever queued, so there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Replays queued commands in queue order; each command's apply also records itself in the
        // view's current state.
        mViewCommands.reapply(view, currentState);
    }

    /**
     * All the AuthView methods below follow this same pattern; only the command type and its
     * captured argument differ.
     */
    @Override
    public void showError(BookingException exception) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(exception);
        // The command is queued before the attached-views check, so a call made while no view is
        // attached is still replayed once one attaches.
        mViewCommands.beforeApply(showErrorCommand);

        // With no attached view the method returns here, so afterApply is skipped for this call;
        // the command is already queued by then.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            // Marks the command as delivered to this view before calling it, so a later
            // restoreState for the same view skips it.
            getCurrentState(view).add(showErrorCommand);
            view.showError(exception);
        }

        // Lets the strategy act after delivery to all views; it runs only when at least one view
        // was attached.
        mViewCommands.afterApply(showErrorCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(showProgressCommand);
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

        for(AuthView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void loginSuccess() {
        LoginSuccessCommand loginSuccessCommand = new LoginSuccessCommand();
        mViewCommands.beforeApply(loginSuccessCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(loginSuccessCommand);
            view.loginSuccess();
        }

        mViewCommands.afterApply(loginSuccessCommand);
    }

    @Override
    public void showNumberError(boolean show) {
        // The boolean is stored in the command, so a replay restores the same shown or hidden
        // state rather than toggling.
        ShowNumberErrorCommand showNumberErrorCommand = new ShowNumberErrorCommand(show);
        mViewCommands.beforeApply(showNumberErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(showNumberErrorCommand);
            view.showNumberError(show);
        }

        mViewCommands.afterApply(showNumberErrorCommand);
    }

    @Override
    public void showEmailError(boolean show) {
        ShowEmailErrorCommand showEmailErrorCommand = new ShowEmailErrorCommand(show);
        mViewCommands.beforeApply(showEmailErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(showEmailErrorCommand);
            view.showEmailError(show);
        }

        mViewCommands.afterApply(showEmailErrorCommand);
    }

    @Override
    public void showPasswordError(boolean show) {
        ShowPasswordErrorCommand showPasswordErrorCommand = new ShowPasswordErrorCommand(show);
        mViewCommands.beforeApply(showPasswordErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(showPasswordErrorCommand);
            view.showPasswordError(show);
        }

        mViewCommands.afterApply(showPasswordErrorCommand);
    }

    @Override
    public void setAccountNumberVisible(boolean isVisible) {
        // Captures isVisible, so a view that attaches later gets the last visibility values set,
        // applied in call order.
        SetAccountNumberVisibleCommand setAccountNumberVisibleCommand = new SetAccountNumberVisibleCommand(isVisible);
        mViewCommands.beforeApply(setAccountNumberVisibleCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(setAccountNumberVisibleCommand);
            view.setAccountNumberVisible(isVisible);
        }

        mViewCommands.afterApply(setAccountNumberVisibleCommand);
    }

    @Override
    public void openBusinessPasswordReset(String email) {
        // The email is captured at call time, and a replay passes that same value to a newly
        // attached view.
        OpenBusinessPasswordResetCommand openBusinessPasswordResetCommand = new OpenBusinessPasswordResetCommand(email);
        mViewCommands.beforeApply(openBusinessPasswordResetCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(openBusinessPasswordResetCommand);
            view.openBusinessPasswordReset(email);
        }

        mViewCommands.afterApply(openBusinessPasswordResetCommand);
    }

    @Override
    public void openPrivatePasswordReset(String email) {
        OpenPrivatePasswordResetCommand openPrivatePasswordResetCommand = new OpenPrivatePasswordResetCommand(email);
        mViewCommands.beforeApply(openPrivatePasswordResetCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(openPrivatePasswordResetCommand);
            view.openPrivatePasswordReset(email);
        }

        mViewCommands.afterApply(openPrivatePasswordResetCommand);
    }

    @Override
    public void showModalError(BookingException exception) {
        // The exception object is held by the command for as long as the command stays in the
        // queue.
        ShowModalErrorCommand showModalErrorCommand = new ShowModalErrorCommand(exception);
        mViewCommands.beforeApply(showModalErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(showModalErrorCommand);
            view.showModalError(exception);
        }

        mViewCommands.afterApply(showModalErrorCommand);
    }

    @Override
    public void showAccountNotActivatedError(BookingException bookingException) {
        ShowAccountNotActivatedErrorCommand showAccountNotActivatedErrorCommand = new ShowAccountNotActivatedErrorCommand(bookingException);
        mViewCommands.beforeApply(showAccountNotActivatedErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AuthView view : mViews) {
            getCurrentState(view).add(showAccountNotActivatedErrorCommand);
            view.showAccountNotActivatedError(bookingException);
        }

        mViewCommands.afterApply(showAccountNotActivatedErrorCommand);
    }

    /**
     * Command for showError; the string passed to super is the command's tag, and the class is its
     * queueing strategy.
     */
    public class ShowErrorCommand extends ViewCommand<AuthView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // AddToEndStrategy appends this command to the end of the queue on every call, so
            // repeated errors are all kept in order.
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showError(e);

            // apply is the replay path used by reapply; like the live path, it records the command
            // as delivered to this view.
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<AuthView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showProgress();

            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<AuthView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.hideProgress();

            getCurrentState(mvpView).add(this);
        }
    }

    public class LoginSuccessCommand extends ViewCommand<AuthView> {
        LoginSuccessCommand() {
            super("loginSuccess", AddToEndStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.loginSuccess();

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowNumberErrorCommand extends ViewCommand<AuthView> {
        /**
         * The flag forwarded to showNumberError when the command is applied or replayed.
         */
        public final boolean error;

        ShowNumberErrorCommand(boolean error) {
            super("showNumberError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showNumberError(error);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowEmailErrorCommand extends ViewCommand<AuthView> {
        public final boolean error;

        ShowEmailErrorCommand(boolean error) {
            super("showEmailError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showEmailError(error);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPasswordErrorCommand extends ViewCommand<AuthView> {
        public final boolean error;

        ShowPasswordErrorCommand(boolean error) {
            super("showPasswordError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showPasswordError(error);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Same shape as the error commands: one captured boolean is forwarded on apply and replay.
     */
    public class SetAccountNumberVisibleCommand extends ViewCommand<AuthView> {
        public final boolean visible;

        SetAccountNumberVisibleCommand(boolean visible) {
            super("setAccountNumberVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.setAccountNumberVisible(visible);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OpenBusinessPasswordResetCommand extends ViewCommand<AuthView> {
        /**
         * Holds the email passed to openBusinessPasswordReset.
         */
        public final String email;

        OpenBusinessPasswordResetCommand(String email) {
            super("openBusinessPasswordReset", AddToEndStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.openBusinessPasswordReset(email);

            getCurrentState(mvpView).add(this);
        }
    }

    public class OpenPrivatePasswordResetCommand extends ViewCommand<AuthView> {
        public final String email;

        OpenPrivatePasswordResetCommand(String email) {
            super("openPrivatePasswordReset", AddToEndStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.openPrivatePasswordReset(email);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowModalErrorCommand extends ViewCommand<AuthView> {
        public final BookingException exception;

        ShowModalErrorCommand(BookingException exception) {
            super("showModalError", AddToEndStrategy.class);
            this.exception = exception;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showModalError(exception);

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the exception given to showAccountNotActivatedError until the command is applied or
     * replayed.
     */
    public class ShowAccountNotActivatedErrorCommand extends ViewCommand<AuthView> {
        public final BookingException bookingException;

        ShowAccountNotActivatedErrorCommand(BookingException bookingException) {
            super("showAccountNotActivatedError", AddToEndStrategy.class);
            this.bookingException = bookingException;
        }

        @Override
        public void apply(AuthView mvpView) {
            // Replays with the exception captured when the command was created.
            mvpView.showAccountNotActivatedError(bookingException);

            getCurrentState(mvpView).add(this);
        }
    }
}
