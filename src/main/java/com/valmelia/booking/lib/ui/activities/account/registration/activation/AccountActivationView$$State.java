/*
 * Records each call the presenter makes on an AccountActivationView as a command object, forwards
 * it to each attached view, and keeps it in a queue so that a view that attaches later or is
 * recreated gets the same sequence. Each public method builds its command and hands it to
 * mViewCommands.beforeApply before anything else. Then, if views are attached, it marks the
 * command as seen in each view's current-state set and calls the view directly. restoreState
 * replays the queue onto a newly attached view. The nested command classes carry the call
 * arguments so that replay can call the same method again.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class AccountActivationView$$State extends MvpViewState<AccountActivationView> implements AccountActivationView {

    /**
     * Command queue shared by all attached views; every command here uses AddToEndStrategy, so
     * each new call is appended and replay follows call order.
     */
    private ViewCommands<AccountActivationView> mViewCommands = new ViewCommands<AccountActivationView>();

    @Override
    public void restoreState(AccountActivationView view, Set<ViewCommand<AccountActivationView>> currentState) {
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void showMessage(String message) {
        ShowMessageCommand command = new ShowMessageCommand(message);
        // Queued before the attached-view check, so a call made while no view is attached is still
        // kept and delivered by restoreState when one attaches.
        mViewCommands.beforeApply(command);

        // mViews holds the views currently attached to this state; if there are none, the direct
        // call is skipped and afterApply is not reached.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            // Adding the command to the view's current state before the call marks it as already
            // applied, so a later restoreState for this same view will not repeat it.
            getCurrentState(view).add(command);
            view.showMessage(message);
        }

        // Lets the strategy act after delivery; this runs once for all attached views rather than
        // once per view.
        mViewCommands.afterApply(command);
    }

    @Override
    public void showSubMessage(String message) {
        // Queued separately from showMessage commands, so a replay restores both texts, each in
        // its own call order.
        ShowSubMessageCommand command = new ShowSubMessageCommand(message);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.showSubMessage(message);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setLinkOptionsVisible(boolean visible) {
        // Every visibility call is queued, not replaced: setLinkOptionsVisible(true) followed by
        // setLinkOptionsVisible(false) leaves both commands, and a recreated view replays true
        // then false, ending hidden.
        SetLinkOptionsVisibleCommand command = new SetLinkOptionsVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.setLinkOptionsVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setResendLinkButtonVisible(boolean visible) {
        SetResendLinkButtonVisibleCommand command = new SetResendLinkButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.setResendLinkButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        SetBackButtonVisibleCommand command = new SetBackButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.setBackButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setContinueButtonVisible(boolean visible) {
        SetContinueButtonVisibleCommand command = new SetContinueButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.setContinueButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setAccountTypesButtonVisible(boolean visible) {
        SetAccountTypesButtonVisibleCommand command = new SetAccountTypesButtonVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.setAccountTypesButtonVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setReLoginOptionsVisible(boolean visible) {
        SetReLoginOptionsVisibleCommand command = new SetReLoginOptionsVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.setReLoginOptionsVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void openPickupScreen() {
        OpenPickupScreenCommand command = new OpenPickupScreenCommand();
        // Navigation is queued like any other call, so a view that attaches without this command
        // in its current state opens the pickup screen during restoreState.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.openPickupScreen();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showLoginScreen(String accountNumber, String email) {
        // Both strings are stored in the command as given, so replay passes the same account
        // number and email to the login screen.
        ShowLoginScreenCommand command = new ShowLoginScreenCommand(accountNumber, email);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AccountActivationView view : mViews) {
            getCurrentState(view).add(command);
            view.showLoginScreen(accountNumber, email);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Command for showMessage; the name passed to the parent is the method name, and the message
     * is kept so replay can show the same text.
     */
    public class ShowMessageCommand extends ViewCommand<AccountActivationView> {
        public final String message;

        ShowMessageCommand(String message)
        {
            super("showMessage", AddToEndStrategy.class);
            this.message = message;
        }

        /**
         * Used during replay: it calls the view and then records itself in that view's current
         * state, the same bookkeeping the forwarding methods do before their direct call.
         */
        @Override
        public void apply(AccountActivationView view)
        {
            view.showMessage(message);
            getCurrentState(view).add(this);
        }
    }

    /**
     * Same shape as ShowMessageCommand but replays through showSubMessage.
     */
    public class ShowSubMessageCommand extends ViewCommand<AccountActivationView> {
        public final String message;

        ShowSubMessageCommand(String message)
        {
            super("showSubMessage", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.showSubMessage(message);
            getCurrentState(view).add(this);
        }
    }

    /**
     * The visibility commands below all follow one shape: a single boolean captured at call time
     * and passed back unchanged on replay.
     */
    public class SetLinkOptionsVisibleCommand extends ViewCommand<AccountActivationView> {
        public final boolean visible;

        SetLinkOptionsVisibleCommand(boolean visible)
        {
            super("setLinkOptionsVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.setLinkOptionsVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    public class SetResendLinkButtonVisibleCommand extends ViewCommand<AccountActivationView> {
        public final boolean visible;

        SetResendLinkButtonVisibleCommand(boolean visible)
        {
            super("setResendLinkButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.setResendLinkButtonVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    public class SetBackButtonVisibleCommand extends ViewCommand<AccountActivationView> {
        public final boolean visible;

        SetBackButtonVisibleCommand(boolean visible)
        {
            super("setBackButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.setBackButtonVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    public class SetContinueButtonVisibleCommand extends ViewCommand<AccountActivationView> {
        public final boolean visible;

        SetContinueButtonVisibleCommand(boolean visible)
        {
            super("setContinueButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.setContinueButtonVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    public class SetAccountTypesButtonVisibleCommand extends ViewCommand<AccountActivationView> {
        public final boolean visible;

        SetAccountTypesButtonVisibleCommand(boolean visible)
        {
            super("setAccountTypesButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.setAccountTypesButtonVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    public class SetReLoginOptionsVisibleCommand extends ViewCommand<AccountActivationView> {
        public final boolean visible;

        SetReLoginOptionsVisibleCommand(boolean visible)
        {
            super("setReLoginOptionsVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.setReLoginOptionsVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    /**
     * Carries no data; each openPickupScreen call still adds its own instance to the queue.
     */
    public class OpenPickupScreenCommand extends ViewCommand<AccountActivationView> {
        OpenPickupScreenCommand()
        {
            super("openPickupScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.openPickupScreen();
            getCurrentState(view).add(this);
        }
    }

    /**
     * Keeps both login arguments as public final fields, fixed at the moment showLoginScreen was
     * called.
     */
    public class ShowLoginScreenCommand extends ViewCommand<AccountActivationView> {
        public final String accountNumber;
        public final String email;

        ShowLoginScreenCommand(String accountNumber, String email)
        {
            super("showLoginScreen", AddToEndStrategy.class);
            this.accountNumber = accountNumber;
            this.email = email;
        }

        @Override
        public void apply(AccountActivationView view)
        {
            view.showLoginScreen(accountNumber, email);
            getCurrentState(view).add(this);
        }
    }
}
