/*
 * Sits between EmailPresenter and its attached views. Every EmailView call is turned into a
 * command, placed in mViewCommands according to its strategy, and applied to each attached view,
 * so restoreState can bring a view that attaches later up to date. The six commands differ only in
 * their arguments and strategy, and the strategy decides what stays queued. One-shot results are
 * dropped after use, progress and modal errors accumulate, and showInfo keeps only its latest
 * call.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class EmailView$$State extends MvpViewState<EmailView> implements EmailView {
	@Override
	public void restoreState(EmailView view, Set<ViewCommand<EmailView>> currentState) {
	    // An empty queue has nothing to replay. Otherwise reapply applies each queued command that
	    // is not already in currentState.
	    if (mViewCommands.isEmpty()) {
            return;
        }

	    mViewCommands.reapply(view, currentState);
	}

	/**
	 * Created with the instance, so it exists before any command method or restoreState runs.
	 */
	private ViewCommands<EmailView> mViewCommands = new ViewCommands<>();

    /**
     * Holds the email the server accepted. OneExecutionStateStrategy removes it from the queue
     * once it has been applied, so the confirmation fires once and is not replayed when a view
     * reattaches.
     */
    public class OnEmailCheckedCommand extends ViewCommand<EmailView> {

        public final String email;

        OnEmailCheckedCommand(String email) {
            super("onEmailChecked", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(EmailView view) {
            view.onEmailChecked(email);

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onEmailChecked(String email) {
        OnEmailCheckedCommand command = new OnEmailCheckedCommand(email);
        // beforeApply queues the command before the view check. If no view is attached, the return
        // below skips afterApply, and the command waits in the queue until a view attaches.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(EmailView view : mViews) {
            // Marking the command as applied for this view first keeps restoreState from applying
            // it to the same view a second time.
            getCurrentState(view).add(command);
            view.onEmailChecked(email);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Like the email result, an inline error is shown once and then leaves the queue.
     */
    public class ShowErrorCommand extends ViewCommand<EmailView> {

        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", OneExecutionStateStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(EmailView view) {
            view.showError(e);

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showError(BookingException e) {
        ShowErrorCommand command = new ShowErrorCommand(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(EmailView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy drops any earlier showInfo from the queue before adding this one, so
     * a reattached view gets only the latest account data. For example, two calls with emails a
     * and b leave only the b command queued.
     */
    public class ShowInfoCommand extends ViewCommand<EmailView> {

        public final String accountNumber;
        public final String accountName;
        public final String contactName;
        public final String email;
        public final String phone;

        ShowInfoCommand(String accountNumber, String accountName, String contactName, String email, String phone) {
            super("showInfo", AddToEndSingleStrategy.class);

            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.contactName = contactName;
            this.email = email;
            this.phone = phone;
        }

        @Override
        public void apply(EmailView view) {
            view.showInfo(accountNumber, accountName, contactName, email, phone);

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        ShowInfoCommand command = new ShowInfoCommand(accountNumber, accountName, contactName, email, phone);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(EmailView view : mViews) {
            getCurrentState(view).add(command);
            view.showInfo(accountNumber, accountName, contactName, email, phone);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Modal errors use AddToEndStrategy and stay queued, so each one is shown again, with its
     * title, when a view is restored.
     */
    public class ShowModalErrorCommand extends ViewCommand<EmailView> {

        public final BookingException exception;
        public final String title;

        ShowModalErrorCommand(BookingException exception, String title) {
            super("showModalError", AddToEndStrategy.class);
            this.exception = exception;
            this.title = title;
        }

        @Override
        public void apply(EmailView view) {
            view.showModalError(exception, title);

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showModalError(BookingException exception, String title) {
        ShowModalErrorCommand command = new ShowModalErrorCommand(exception, title);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(EmailView view : mViews) {
            getCurrentState(view).add(command);
            view.showModalError(exception, title);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Progress commands are kept in call order. After a reattach, whichever of showProgress or
     * hideProgress is last in the queue decides what the view shows.
     */
    public class ShowProgressCommand extends ViewCommand<EmailView> {

        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(EmailView view) {
            view.showProgress();

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(EmailView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<EmailView> {

        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(EmailView view) {
            view.hideProgress();

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(EmailView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }
}
