/*
 * Sits between the presenter and the attached BookingNotesView objects. Each view call becomes a
 * command that is recorded in mViewCommands according to its strategy and then run on every
 * attached view. When no view is attached, the command is only recorded. restoreState replays the
 * recorded history onto a view when it attaches, skipping commands that view has already received.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Set;

public class BookingNotesView$$State extends MvpViewState<BookingNotesView> implements BookingNotesView
{
	private ViewCommands<BookingNotesView> mViewCommands = new ViewCommands<>();

	@Override
	public void restoreState(BookingNotesView mvpView, Set<ViewCommand<BookingNotesView>> currentState)
	{
		if (mViewCommands.isEmpty())
			return;

		// currentState holds the commands this view has already received, so reapply does not
		// deliver them twice.
		mViewCommands.reapply(mvpView, currentState);
	}

	@Override
	public void setNotes(String notes)
	{
		SetNotesCommand command = new SetNotesCommand(notes);
		// beforeApply lets the command's strategy update the history before the command is
		// delivered.
		mViewCommands.beforeApply(command);

		// Returning here skips afterApply, so the command stays recorded and is delivered when a
		// view attaches.
		if (mViews == null || mViews.isEmpty())
		{
			return;
		}

		for(BookingNotesView mViewInstance : mViews) {
			// Marking the command as received by this view keeps a later restoreState from
			// repeating it.
			getCurrentState(mViewInstance).add(command);
			mViewInstance.setNotes(notes);
		}

		// afterApply lets the strategy drop commands that should not outlive delivery, as with
		// setNotes.
		mViewCommands.afterApply(command);
	}

	@Override
	public void complete(String notes)
	{
		CompleteCommand command = new CompleteCommand(notes);
		mViewCommands.beforeApply(command);

		if (mViews == null || mViews.isEmpty())
		{
			return;
		}

		for(BookingNotesView mViewInstance : mViews) {
			getCurrentState(mViewInstance).add(command);
			mViewInstance.complete(notes);
		}

		mViewCommands.afterApply(command);
	}

	@Override
	public void setSaveEnabled(boolean enabled)
	{
		SetSaveEnabledCommand command = new SetSaveEnabledCommand(enabled);
		mViewCommands.beforeApply(command);

		if (mViews == null || mViews.isEmpty())
		{
			return;
		}

		for(BookingNotesView mViewInstance : mViews) {
			getCurrentState(mViewInstance).add(command);
			mViewInstance.setSaveEnabled(enabled);
		}

		mViewCommands.afterApply(command);
	}

	@Override
	public void showAvailableSignCount(int signCount)
	{
		ShowAvailableSignCountCommand command = new ShowAvailableSignCountCommand(signCount);
		mViewCommands.beforeApply(command);

		if (mViews == null || mViews.isEmpty())
		{
			return;
		}

		for(BookingNotesView mViewInstance : mViews) {
			getCurrentState(mViewInstance).add(command);
			mViewInstance.showAvailableSignCount(signCount);
		}

		mViewCommands.afterApply(command);
	}

	public class SetNotesCommand extends ViewCommand<BookingNotesView>
	{
		public final String notes;

		SetNotesCommand(String notes)
		{
			// OneExecutionStateStrategy delivers each call once and then drops it from the history,
			// so a recreated view keeps the text it restored itself.
			super("setNotes", OneExecutionStateStrategy.class);
			this.notes = notes;
		}

		@Override
		public void apply(BookingNotesView mvpView)
		{
			mvpView.setNotes(notes);
			// apply runs during replay, so it records itself in that view's current state just as
			// the direct path does.
			BookingNotesView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class CompleteCommand extends ViewCommand<BookingNotesView>
	{
		public final String notes;

		CompleteCommand(String notes)
		{
			// AddToEndStrategy keeps every complete call in the history, so a view that attaches
			// later also receives it.
			super("complete", AddToEndStrategy.class);
			this.notes = notes;
		}

		@Override
		public void apply(BookingNotesView mvpView)
		{
			mvpView.complete(notes);
			BookingNotesView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class SetSaveEnabledCommand extends ViewCommand<BookingNotesView>
	{
		public final boolean enabled;

		SetSaveEnabledCommand(boolean enabled)
		{
			// Each setSaveEnabled call is appended, so replay runs them in order and the last
			// value wins.
			super("setSaveEnabled", AddToEndStrategy.class);
			this.enabled = enabled;
		}

		@Override
		public void apply(BookingNotesView mvpView)
		{
			mvpView.setSaveEnabled(enabled);
			BookingNotesView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

	public class ShowAvailableSignCountCommand extends ViewCommand<BookingNotesView>
	{
		public final int count;

		ShowAvailableSignCountCommand(int count)
		{
			// Each count is appended, so replay ends on the most recent count.
			super("showAvailableSignCount", AddToEndStrategy.class);
			this.count = count;
		}

		@Override
		public void apply(BookingNotesView mvpView)
		{
			mvpView.showAvailableSignCount(count);
			BookingNotesView$$State.this.getCurrentState(mvpView).add(this);
		}
	}

}
