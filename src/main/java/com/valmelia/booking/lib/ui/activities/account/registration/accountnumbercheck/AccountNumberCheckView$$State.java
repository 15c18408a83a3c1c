/*
 * Records each call the presenter makes on AccountNumberCheckView as a command object and forwards
 * it to every attached view. A view that attaches later, or is recreated, can then have the
 * commands replayed through restoreState. Each view method builds its command and lets the command
 * queue apply the command's strategy in beforeApply. It then runs the command on the attached
 * views, noting it in each view's current state, and finally calls afterApply. The strategy chosen
 * in each command's constructor decides what is kept for replay: results and errors run once,
 * showInfo keeps only its latest call, and progress and modal-error calls accumulate in order.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class AccountNumberCheckView$$State extends MvpViewState<AccountNumberCheckView> implements AccountNumberCheckView {

    /**
     * Queue of commands kept for replay to views that attach later. All six view methods share it.
     */
    private ViewCommands<AccountNumberCheckView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(AccountNumberCheckView mvpView, Set<ViewCommand<AccountNumberCheckView>> currentState) {
        // With nothing queued there is nothing to replay. Otherwise the queue reapplies its
        // commands, using currentState to skip those this view has already received.
        if (mViewCommands.isEmpty()) return;
        mViewCommands.reapply(mvpView, currentState);
    }

    @Override
    public void onAccountNumberChecked(String accountNumber, String accountName) {
        OnAccountNumberCheckedCommand command = new OnAccountNumberCheckedCommand(accountNumber, accountName);
        // beforeApply queues the command according to its strategy before any view sees it.
        mViewCommands.beforeApply(command);

        // Returning here skips afterApply. With no view attached, the command stays queued and
        // reaches the next view through restoreState, even a one-execution command.
        if (mViews == null || mViews.isEmpty()) return;

        for (AccountNumberCheckView view : mViews) {
            // The command is added to this view's current state before the call, so a later
            // restoreState does not apply it to the same view a second time.
            getCurrentState(view).add(command);
            view.onAccountNumberChecked(accountNumber, accountName);
        }

        // afterApply lets the strategy drop the command once it has run. For the one-execution
        // strategy used here the command is removed, so recreating the view does not repeat the
        // result.
        mViewCommands.afterApply(command);
    }

    @Override
    public void showError(BookingException e) {
        ShowErrorCommand command = new ShowErrorCommand(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for (AccountNumberCheckView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        ShowInfoCommand command = new ShowInfoCommand(accountNumber, accountName, contactName, email, phone);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for (AccountNumberCheckView view : mViews) {
            getCurrentState(view).add(command);
            view.showInfo(accountNumber, accountName, contactName, email, phone);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showModalError(BookingException exception, String title) {
        ShowModalErrorCommand command = new ShowModalErrorCommand(exception, title);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for (AccountNumberCheckView view : mViews) {
            getCurrentState(view).add(command);
            view.showModalError(exception, title);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for (AccountNumberCheckView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) return;

        for (AccountNumberCheckView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class OnAccountNumberCheckedCommand extends ViewCommand<AccountNumberCheckView> {
        public final String accountNumber;
        public final String accountName;

        OnAccountNumberCheckedCommand(String accountNumber, String accountName) {
            // OneExecutionStateStrategy: once delivered, the confirmation is not replayed to a
            // recreated view.
            super("onAccountNumberChecked", OneExecutionStateStrategy.class);
            this.accountNumber = accountNumber;
            this.accountName = accountName;
        }

        @Override
        public void apply(AccountNumberCheckView mvpView) {
            mvpView.onAccountNumberChecked(this.accountNumber, this.accountName);
            // restoreState replays through apply, so apply records the command in that view's
            // current state just as the direct path does.
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<AccountNumberCheckView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // Errors also run once, so recreating the view after an error does not show it again.
            super("showError", OneExecutionStateStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(AccountNumberCheckView mvpView) {
            mvpView.showError(this.e);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowInfoCommand extends ViewCommand<AccountNumberCheckView> {
        public final String accountNumber;
        public final String accountName;
        public final String contactName;
        public final String email;
        public final String phone;

        ShowInfoCommand(String accountNumber, String accountName, String contactName, String email, String phone) {
            // AddToEndSingleStrategy keeps only the latest showInfo in the queue. A restored view
            // gets the newest account details, not every earlier set.
            super("showInfo", AddToEndSingleStrategy.class);
            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.contactName = contactName;
            this.email = email;
            this.phone = phone;
        }

        @Override
        public void apply(AccountNumberCheckView mvpView) {
            mvpView.showInfo(this.accountNumber, this.accountName, this.contactName, this.email, this.phone);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowModalErrorCommand extends ViewCommand<AccountNumberCheckView> {
        public final BookingException exception;
        public final String title;

        ShowModalErrorCommand(BookingException exception, String title) {
            // AddToEndStrategy appends every modal error, so all queued modal errors are replayed
            // in the order they were raised.
            super("showModalError", AddToEndStrategy.class);
            this.exception = exception;
            this.title = title;
        }

        @Override
        public void apply(AccountNumberCheckView mvpView) {
            mvpView.showModalError(this.exception, this.title);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<AccountNumberCheckView> {
        ShowProgressCommand() {
            // Both progress commands append, so replay runs the show and hide calls in their
            // original order and the view ends in the state of the last one. For example, show,
            // hide, show leaves progress visible.
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AccountNumberCheckView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<AccountNumberCheckView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AccountNumberCheckView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }
}
