/*
 * Stands between ConfirmationCodePresenter and its attached views. Each method wraps its call in a
 * command, lets ViewCommands record it through beforeApply, and then, if any views are attached,
 * adds the command to each view's current state, calls the view and finishes with afterApply.
 * restoreState replays the recorded commands to a view that reattaches. The strategy of each
 * command decides what stays recorded: AddToEndStrategy keeps every call in order,
 * AddToEndSingleStrategy keeps only the latest call of its kind, and OneExecutionStateStrategy
 * drops the command once it has been applied.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

// Generated code from MOXY. Do not modify!
public class ConfirmationCodeView$$State extends MvpViewState<ConfirmationCodeView> implements ConfirmationCodeView {

    /**
     * This is the shared replay queue for all views. Its contents depend only on the order of the
     * calls and the strategy of each command.
     */
    private ViewCommands<ConfirmationCodeView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(ConfirmationCodeView view, Set<ViewCommand<ConfirmationCodeView>> currentState) {
        // An empty queue means nothing has been sent since creation, or every command has been
        // dropped, so a newly attached view receives nothing.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // The per-view set is passed so that reapply can skip commands this view has already run.
        // For example, a view that has already shown a message is not shown it again.
        mViewCommands.reapply(view, currentState);
    }


    @Override
    public void onCodeChecked(String code) {
        OnCodeCheckedCommand command = new OnCodeCheckedCommand(code);
        // beforeApply runs before the check for attached views, so the command is queued even when
        // no view is attached and reaches the next view through restoreState.
        mViewCommands.beforeApply(command);

        // The method returns early and skips afterApply, so a one-shot command with no attached
        // view stays queued until a view takes it.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            // The command is added to the view's state before the view is called, so a replay
            // started during the call will not run it twice for that view.
            getCurrentState(view).add(command);
            view.onCodeChecked(code);
        }

        // With OneExecutionStateStrategy, this step removes the command from the queue once every
        // attached view has received it, so onCodeChecked is never replayed.
        mViewCommands.afterApply(command);
    }

    @Override
    public void unregisterSmsReceiver() {
        UnregisterSmsReceiverCommand command = new UnregisterSmsReceiverCommand();
        // The no-view case behaves as in onCodeChecked: the command is queued and waits for the
        // next view.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.unregisterSmsReceiver();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setConfirmationCode(String code) {
        SetConfirmationCodeCommand command = new SetConfirmationCodeCommand(code);
        // Each code is kept in order, so a view that reattaches after two SMS codes receives both
        // and ends up showing the second.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.setConfirmationCode(code);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setHidePasswordButtonEnabled(boolean enabled) {
        SetHidePasswordButtonEnabledCommand command = new SetHidePasswordButtonEnabledCommand(enabled);
        // Every call is kept, and on replay the last value sent decides the button visibility and
        // the masking.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.setHidePasswordButtonEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showMessage(String message) {
        ShowMessageCommand command = new ShowMessageCommand(message);
        // All prompts are kept, and the last one replayed is the text that stays in the view.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.showMessage(message);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showError(BookingException exception) {
        ShowErrorCommand command = new ShowErrorCommand(exception);
        // With no view attached, the error waits in the queue until a view attaches. After that it
        // is dropped, so it is shown once.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(exception);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        ShowInfoCommand command = new ShowInfoCommand(accountNumber, accountName, contactName, email, phone);
        // Only the latest showInfo survives, so a reattached view receives just one call carrying
        // the most recent email.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.showInfo(accountNumber, accountName, contactName, email, phone);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showModalError(BookingException exception, String title) {
        ShowModalErrorCommand command = new ShowModalErrorCommand(exception, title);
        // The modal error is kept in order with the progress commands, so on replay it comes after
        // the hideProgress from the same failure.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.showModalError(exception, title);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        // Show and hide are both kept. After one request the queue holds showProgress and then
        // hideProgress, so a reattached view flashes the indicator and ends with it hidden.
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ConfirmationCodeView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class OnCodeCheckedCommand extends ViewCommand<ConfirmationCodeView> {
        public final String code;

        OnCodeCheckedCommand(String code) {
            // The command name and OneExecutionStateStrategy go to ViewCommands, which uses the
            // strategy to drop this command after it is applied.
            super("onCodeChecked", OneExecutionStateStrategy.class);
            this.code = code;
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.onCodeChecked(code);
            // Each apply records the command in the view's state after running it, so a later
            // replay does not repeat it for that view.
            getCurrentState(mvpView).add(this);
        }
    }

    public class UnregisterSmsReceiverCommand extends ViewCommand<ConfirmationCodeView> {
        UnregisterSmsReceiverCommand() {
            // AddToEndStrategy keeps every call, so each unregister request is replayed in order.
            super("unregisterSmsReceiver", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.unregisterSmsReceiver();
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetConfirmationCodeCommand extends ViewCommand<ConfirmationCodeView> {
        public final String code;

        SetConfirmationCodeCommand(String code) {
            // The code is stored on the command so that a replay passes the same value to a view
            // that reattaches.
            super("setConfirmationCode", AddToEndStrategy.class);
            this.code = code;
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.setConfirmationCode(code);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetHidePasswordButtonEnabledCommand extends ViewCommand<ConfirmationCodeView> {
        public final boolean enabled;

        SetHidePasswordButtonEnabledCommand(boolean enabled) {
            // The final boolean field holds the value, so replays reproduce the same masking.
            super("setHidePasswordButtonEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.setHidePasswordButtonEnabled(enabled);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowMessageCommand extends ViewCommand<ConfirmationCodeView> {
        public final String message;

        ShowMessageCommand(String message) {
            // The prompt string is captured here, at the time of the call, and replayed as it was.
            super("showMessage", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.showMessage(message);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<ConfirmationCodeView> {
        public final BookingException exception;

        ShowErrorCommand(BookingException exception) {
            // OneExecutionStateStrategy here overrides the inherited showError so that errors are
            // not replayed.
            super("showError", OneExecutionStateStrategy.class);
            this.exception = exception;
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.showError(exception);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowInfoCommand extends ViewCommand<ConfirmationCodeView> {
        public final String accountNumber;
        public final String accountName;
        public final String contactName;
        public final String email;
        public final String phone;

        ShowInfoCommand(String accountNumber, String accountName, String contactName, String email, String phone) {
            // AddToEndSingleStrategy removes any earlier showInfo from the queue, so only these
            // five values remain.
            super("showInfo", AddToEndSingleStrategy.class);
            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.contactName = contactName;
            this.email = email;
            this.phone = phone;
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.showInfo(accountNumber, accountName, contactName, email, phone);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowModalErrorCommand extends ViewCommand<ConfirmationCodeView> {
        public final BookingException exception;
        public final String title;

        ShowModalErrorCommand(BookingException exception, String title) {
            // The title is kept together with the exception; the presenter always passes an empty
            // title.
            super("showModalError", AddToEndStrategy.class);
            this.exception = exception;
            this.title = title;
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.showModalError(exception, title);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<ConfirmationCodeView> {
        ShowProgressCommand() {
            // Keeping every showProgress means the on-screen state comes from the order of show
            // and hide calls in the queue.
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<ConfirmationCodeView> {
        HideProgressCommand() {
            // Each hideProgress follows its showProgress in the queue, which leaves the indicator
            // hidden after replay.
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmationCodeView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }
}
