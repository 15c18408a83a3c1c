/*
 * Implements RemindPasswordViaSmsView on the presenter's side, so the presenter can call the view
 * whether or not one is attached. Each method wraps its call in a command and lets mViewCommands
 * update its queue through beforeApply. It then forwards the call to each attached view, recording
 * the command in that view's current state, and calls afterApply. A view that attaches later gets
 * the queued commands through restoreState. Which commands stay queued depends on each command's
 * strategy: AddToEndStrategy for showEmail, showKeyboard, showProgress, hideProgress and
 * showError, and ExecuteAndClearStateStrategy for remindSuccessful.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;

import java.util.Set;

public class RemindPasswordViaSmsView$$State extends MvpViewState<RemindPasswordViaSmsView> implements RemindPasswordViaSmsView {

	/**
	 * One command queue shared by every attached view and replayed when a view attaches.
	 */
	private ViewCommands<RemindPasswordViaSmsView> mViewCommands = new ViewCommands<>();
	
	@Override
	public void restoreState(RemindPasswordViaSmsView view, Set<ViewCommand<RemindPasswordViaSmsView>> currentState) {

		// An empty queue leaves nothing to replay.
		if(mViewCommands.isEmpty()) {
			return;
		}
		
		mViewCommands.reapply(view, currentState);
	}
	
	@Override
	public void remindSuccessful() {
		RemindSuccessfulCommand remindSuccessfulCommand = new RemindSuccessfulCommand();
		// beforeApply runs before the view check, so the command is queued even when no view is
		// attached and reaches the next view through restoreState.
		mViewCommands.beforeApply(remindSuccessfulCommand);
		
		if (mViews == null || mViews.isEmpty()) {
			// With no views, afterApply is skipped; it only runs after the call was delivered.
			return;
		}
		
		for(RemindPasswordViaSmsView view : mViews) {
			// The command is recorded in the view's current state before the call, so restoreState
			// for that view can tell it was already applied.
			getCurrentState(view).add(remindSuccessfulCommand);
			view.remindSuccessful();
		}
		
		mViewCommands.afterApply(remindSuccessfulCommand);
	}
	
	public class RemindSuccessfulCommand extends ViewCommand<RemindPasswordViaSmsView> {
		RemindSuccessfulCommand() {
			super("remindSuccessful", ExecuteAndClearStateStrategy.class);
		}
		
		/**
		 * Used when replaying: it calls the view and records itself in that view's current state,
		 * matching the direct path.
		 */
		public void apply(RemindPasswordViaSmsView view) {
			view.remindSuccessful();
			getCurrentState(view).add(this);
		}
	}
	@Override
	public void showEmail(String email) {
		ShowEmailCommand showEmailCommand = new ShowEmailCommand(email);
		mViewCommands.beforeApply(showEmailCommand);
		
		if (mViews == null || mViews.isEmpty()) {
			return;
		}
		
		for(RemindPasswordViaSmsView view : mViews) {
			getCurrentState(view).add(showEmailCommand);
			view.showEmail(email);
		}
		
		mViewCommands.afterApply(showEmailCommand);
	}

	public class ShowEmailCommand extends ViewCommand<RemindPasswordViaSmsView> {
		/**
		 * Kept in the command so a replay shows the same email that was first sent.
		 */
		public final String email;
		ShowEmailCommand(String email) {
			super("showEmail", AddToEndStrategy.class);
			this.email = email;
		}
	
		public void apply(RemindPasswordViaSmsView view) {
			view.showEmail(email);
			getCurrentState(view).add(this);
		}
	}
	@Override
	public void showKeyboard() {
		ShowKeyboardCommand showKeyboardCommand = new ShowKeyboardCommand();
		mViewCommands.beforeApply(showKeyboardCommand);
		
		if (mViews == null || mViews.isEmpty()) {
			return;
		}
		
		for(RemindPasswordViaSmsView view : mViews) {
			getCurrentState(view).add(showKeyboardCommand);
			view.showKeyboard();
		}
		
		mViewCommands.afterApply(showKeyboardCommand);
	}

	public class ShowKeyboardCommand extends ViewCommand<RemindPasswordViaSmsView> {
		ShowKeyboardCommand() {
			super("showKeyboard", AddToEndStrategy.class);
		}
	
		public void apply(RemindPasswordViaSmsView view) {
			view.showKeyboard();
			getCurrentState(view).add(this);
		}
	}
	@Override
	public void showProgress() {
		ShowProgressCommand showProgressCommand = new ShowProgressCommand();
		mViewCommands.beforeApply(showProgressCommand);
		
		if (mViews == null || mViews.isEmpty()) {
			return;
		}
		
		for(RemindPasswordViaSmsView view : mViews) {
			getCurrentState(view).add(showProgressCommand);
			view.showProgress();
		}
		
		mViewCommands.afterApply(showProgressCommand);
	}

	public class ShowProgressCommand extends ViewCommand<RemindPasswordViaSmsView> {
		ShowProgressCommand() {
			// With AddToEndStrategy, showProgress followed by hideProgress stays queued as two
			// commands in that order, so a reattached view ends with progress hidden.
			super("showProgress", AddToEndStrategy.class);
		}
	
		public void apply(RemindPasswordViaSmsView view) {
			view.showProgress();
			getCurrentState(view).add(this);
		}
	}
	@Override
	public void hideProgress() {
		HideProgressCommand hideProgressCommand = new HideProgressCommand();
		mViewCommands.beforeApply(hideProgressCommand);
		
		if (mViews == null || mViews.isEmpty()) {
			return;
		}
		
		for(RemindPasswordViaSmsView view : mViews) {
			getCurrentState(view).add(hideProgressCommand);
			view.hideProgress();
		}
		
		mViewCommands.afterApply(hideProgressCommand);
	}

	public class HideProgressCommand extends ViewCommand<RemindPasswordViaSmsView> {
		HideProgressCommand() {
			super("hideProgress", AddToEndStrategy.class);
		}
	
		public void apply(RemindPasswordViaSmsView view) {
			view.hideProgress();
			getCurrentState(view).add(this);
		}
	}
	@Override
	public void showError(BookingException e) {
		ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
		mViewCommands.beforeApply(showErrorCommand);
		
		if (mViews == null || mViews.isEmpty()) {
			return;
		}
		
		for(RemindPasswordViaSmsView view : mViews) {
			getCurrentState(view).add(showErrorCommand);
			view.showError(e);
		}
		
		mViewCommands.afterApply(showErrorCommand);
	}

	public class ShowErrorCommand extends ViewCommand<RemindPasswordViaSmsView> {
		/**
		 * Kept so a reattached view is shown the same error again.
		 */
		public final BookingException e;
		ShowErrorCommand(BookingException e) {
			super("showError", AddToEndStrategy.class);
			this.e = e;
		}
	
		public void apply(RemindPasswordViaSmsView view) {
			view.showError(e);
			getCurrentState(view).add(this);
		}
	}
}
