/*
 * Stands between ReceiptPresenter and the attached ReceiptView instances, turning each view call
 * into a command object that is recorded and then applied. Each method builds its command and
 * passes it to beforeApply. It then forwards the call to every attached view, adding the command
 * to that view's current-state set, and finally calls afterApply. restoreState replays the
 * recorded commands onto a view that attaches later, so a recreated fragment ends in the same
 * state as the one it replaces.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class ReceiptView$$State extends MvpViewState<ReceiptView> implements ReceiptView {
	private ViewCommands<ReceiptView> mViewCommands = new ViewCommands<>();

	@Override
	public void restoreState(ReceiptView view, Set<ViewCommand<ReceiptView>> currentState) {
		// With nothing recorded yet, a newly attached view has nothing to catch up on.
		if (mViewCommands.isEmpty()) {
			return;
		}
		// Example: after showProgress, hideProgress and showError were recorded, a view with an
		// empty current state receives those three calls in that order. It ends with the error
		// shown and the button in its normal state.
		mViewCommands.reapply(view, currentState);
	}

public class ReceiptSentCommand extends ViewCommand<ReceiptView> {
    public final String email;

    ReceiptSentCommand(String email) {
        // AddToEndStrategy keeps every command of this kind in call order rather than replacing
        // earlier ones.
        super("receiptSent", AddToEndStrategy.class);
        this.email = email;
    }

    @Override
    public void apply(ReceiptView mvpView) {
        mvpView.receiptSent(email);
        // Adding itself to the view's current state marks the command as already applied to that
        // view.
        getCurrentState(mvpView).add(this);
    }
}

public class ShowProgressCommand extends ViewCommand<ReceiptView> {
    ShowProgressCommand() {
        super("showProgress", AddToEndStrategy.class);
    }

    @Override
    public void apply(ReceiptView mvpView) {
        mvpView.showProgress();
        getCurrentState(mvpView).add(this);
    }
}

public class HideProgressCommand extends ViewCommand<ReceiptView> {
    HideProgressCommand() {
        super("hideProgress", AddToEndStrategy.class);
    }

    @Override
    public void apply(ReceiptView mvpView) {
        mvpView.hideProgress();
        getCurrentState(mvpView).add(this);
    }
}

public class ShowErrorCommand extends ViewCommand<ReceiptView> {
    public final BookingException error;

    ShowErrorCommand(BookingException error) {
        super("showError", AddToEndStrategy.class);
        this.error = error;
    }

    @Override
    public void apply(ReceiptView mvpView) {
        mvpView.showError(error);
        getCurrentState(mvpView).add(this);
    }
}

	@Override
	public void receiptSent(String email) {
		ReceiptSentCommand receiptSentCommand = new ReceiptSentCommand(email);
		mViewCommands.beforeApply(receiptSentCommand);

		// beforeApply has already recorded the command, so with no view attached the call is kept
		// for replay and only the live forwarding is skipped.
		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (ReceiptView view : mViews) {
			getCurrentState(view).add(receiptSentCommand);
			view.receiptSent(email);
		}

		mViewCommands.afterApply(receiptSentCommand);
	}

	@Override
	public void showProgress() {
		ShowProgressCommand showProgressCommand = new ShowProgressCommand();
		mViewCommands.beforeApply(showProgressCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (ReceiptView view : mViews) {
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

		for (ReceiptView view : mViews) {
			getCurrentState(view).add(hideProgressCommand);
			view.hideProgress();
		}

		mViewCommands.afterApply(hideProgressCommand);
	}

	@Override
	public void showError(BookingException error) {
		ShowErrorCommand showErrorCommand = new ShowErrorCommand(error);
		mViewCommands.beforeApply(showErrorCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (ReceiptView view : mViews) {
			getCurrentState(view).add(showErrorCommand);
			view.showError(error);
		}

		mViewCommands.afterApply(showErrorCommand);
	}
}
