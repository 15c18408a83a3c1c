/*
 * Sits between ContactNamePresenter and its attached views. Each ContactNameView call is wrapped
 * in a command object, queued in mViewCommands according to its strategy, and applied to every
 * attached view. When a view attaches later, restoreState replays the queued commands it has not
 * yet seen, so a result reported while no view is attached is not lost.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.contactname;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class ContactNameView$$State extends MvpViewState<ContactNameView> implements ContactNameView {
	@Override
	public void restoreState(ContactNameView view, Set<ViewCommand<ContactNameView>> currentState) {
	    // When nothing is queued there is nothing to replay. reapply skips any command already in
	    // the view's currentState.
	    if (mViewCommands.isEmpty()) {
            return;
        }

	    mViewCommands.reapply(view, currentState);
	}

	/**
	 * Queue of commands kept for replay; the strategy passed to each command decides whether it
	 * stays in the queue after being applied.
	 */
	private ViewCommands<ContactNameView> mViewCommands = new ViewCommands<>();

    /**
     * Carries the checked name. With OneExecutionStateStrategy it is dropped from the queue after
     * it has been applied once, so a returning view does not see the same success twice.
     */
    public class OnNameCheckedCommand extends ViewCommand<ContactNameView> {

        public final String name;

        OnNameCheckedCommand(String name) {
            super("onNameChecked", OneExecutionStateStrategy.class);
            this.name = name;
        }

        @Override
        public void apply(ContactNameView view) {
            view.onNameChecked(name);

            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onNameChecked(String name) {
        OnNameCheckedCommand command = new OnNameCheckedCommand(name);
        // The command is queued before the view check. If no view is attached, the early return
        // skips afterApply and the command stays queued until a view attaches and restoreState
        // applies it.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(ContactNameView view : mViews) {
            // Recording the command in this view's current state before calling the view marks it
            // as seen, so restoreState will not apply it to the same view again.
            getCurrentState(view).add(command);
            view.onNameChecked(name);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Inline errors use the same one-shot strategy as the name result, so an error is shown once
     * and then leaves the queue.
     */
    public class ShowErrorCommand extends ViewCommand<ContactNameView> {

        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", OneExecutionStateStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(ContactNameView view) {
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

        for(ContactNameView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Progress commands use AddToEndStrategy and stay queued. A reattached view replays every
     * showProgress and hideProgress in their original order, and the last one decides whether
     * progress is visible.
     */
    public class ShowProgressCommand extends ViewCommand<ContactNameView> {

        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ContactNameView view) {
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

        for(ContactNameView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<ContactNameView> {

        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ContactNameView view) {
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

        for(ContactNameView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }
}
