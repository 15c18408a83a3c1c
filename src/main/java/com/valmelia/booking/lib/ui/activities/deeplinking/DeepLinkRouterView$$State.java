/*
 * Sits between DeepLinkRouterPresenter and its views. Each view method wraps its arguments in a
 * command and lets mViewCommands record it. It then forwards the call to every attached view and
 * notes the command in that view's current state. restoreState later replays recorded commands the
 * view has not yet received, so a call made while no view is attached still reaches the next view
 * that attaches.
 */
package com.valmelia.booking.lib.ui.activities.deeplinking;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class DeepLinkRouterView$$State extends MvpViewState<DeepLinkRouterView> implements DeepLinkRouterView {

    /**
     * Holds the commands kept for replay; which ones stay depends on each command's strategy.
     */
    private ViewCommands<DeepLinkRouterView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(DeepLinkRouterView view, Set<ViewCommand<DeepLinkRouterView>> currentState) {
        // With nothing recorded there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void openSuccessRegistrationScreen(String accountNumber, String email, String password) {
        OpenSuccessRegistrationScreenCommand openSuccessRegistrationScreenCommand = new OpenSuccessRegistrationScreenCommand(accountNumber, email, password);
        // The command is recorded before the view check, so it is kept even when no view is
        // attached and the method returns early; in that case afterApply is skipped.
        mViewCommands.beforeApply(openSuccessRegistrationScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (DeepLinkRouterView view : mViews) {
            // Adding the command to the view's current state marks it as delivered, so a later
            // restoreState for the same view does not repeat it.
            getCurrentState(view).add(openSuccessRegistrationScreenCommand);
            view.openSuccessRegistrationScreen(accountNumber, email, password);
        }

        mViewCommands.afterApply(openSuccessRegistrationScreenCommand);
    }

    @Override
    public void openResetPasswordScreen(String confirmationCode, String accountNumber, String login) {
        OpenResetPasswordScreenCommand openResetPasswordScreenCommand = new OpenResetPasswordScreenCommand(confirmationCode, accountNumber, login);
        mViewCommands.beforeApply(openResetPasswordScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (DeepLinkRouterView view : mViews) {
            getCurrentState(view).add(openResetPasswordScreenCommand);
            view.openResetPasswordScreen(confirmationCode, accountNumber, login);
        }

        mViewCommands.afterApply(openResetPasswordScreenCommand);
    }

    @Override
    public void showDeepLinkFail(String text) {
        ShowDeepLinkFailCommand showDeepLinkFailCommand = new ShowDeepLinkFailCommand(text);
        mViewCommands.beforeApply(showDeepLinkFailCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (DeepLinkRouterView view : mViews) {
            getCurrentState(view).add(showDeepLinkFailCommand);
            view.showDeepLinkFail(text);
        }

        mViewCommands.afterApply(showDeepLinkFailCommand);
    }

    public class OpenSuccessRegistrationScreenCommand extends ViewCommand<DeepLinkRouterView> {
        public final String accountNumber;
        public final String email;
        /**
         * The password is kept in the command alongside the other fields, so it is replayed to any
         * view that attaches later.
         */
        public final String password;

        OpenSuccessRegistrationScreenCommand(String accountNumber, String email, String password) {
            // AddToEndStrategy appends every call, so two calls give two queued commands, and they
            // are replayed in call order.
            super("openSuccessRegistrationScreen", AddToEndStrategy.class);
            this.accountNumber = accountNumber;
            this.email = email;
            this.password = password;
        }

        @Override
        public void apply(DeepLinkRouterView mvpView) {
            mvpView.openSuccessRegistrationScreen(accountNumber, email, password);
            // Runs during replay; recording itself in the view's current state matches what the
            // direct path does in its loop.
            getCurrentState(mvpView).add(this);
        }
    }


    public class OpenResetPasswordScreenCommand extends ViewCommand<DeepLinkRouterView> {
        public final String confirmationCode;
        public final String accountNumber;
        public final String login;

        OpenResetPasswordScreenCommand(String confirmationCode, String accountNumber, String login) {
            super("openResetPasswordScreen", AddToEndStrategy.class);
            this.confirmationCode = confirmationCode;
            this.accountNumber = accountNumber;
            this.login = login;
        }

        @Override
        public void apply(DeepLinkRouterView mvpView) {
            mvpView.openResetPasswordScreen(confirmationCode, accountNumber, login);
            getCurrentState(mvpView).add(this);
        }
    }


    public class ShowDeepLinkFailCommand extends ViewCommand<DeepLinkRouterView> {
        /**
         * The text is kept exactly as given, so a replay shows the same message.
         */
        public final String message;

        ShowDeepLinkFailCommand(String message) {
            super("showDeepLinkFail", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(DeepLinkRouterView mvpView) {
            mvpView.showDeepLinkFail(message);
            getCurrentState(mvpView).add(this);
        }
    }


}
