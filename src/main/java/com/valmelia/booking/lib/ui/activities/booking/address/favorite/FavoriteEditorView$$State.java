/*
 * Records and forwards every FavoriteEditorView call so that views attached later, or re-created,
 * end up in the same state. Each public method wraps its arguments in a ViewCommand subclass and
 * offers it to the shared ViewCommands log through beforeApply. It then runs the command on each
 * attached view, marks it in that view's current-state set, and calls afterApply. restoreState
 * replays the log to a view and skips commands already marked for it; each command's apply marks
 * itself as well. The strategy class of each command decides how long the command stays in the
 * log.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.SpecialAddress;

import java.util.Set;

public class FavoriteEditorView$$State extends MvpViewState<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> implements com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView {

	/**
	 * One command log shared by all views. The strategy passed to each command decides what stays
	 * in it; here every command except openAddressSelector uses AddToEndStrategy and is kept.
	 */
	private ViewCommands<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> mViewCommands = new ViewCommands<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView>();

    /**
     * The library calls this when a view attaches. reapply runs each logged command that is not
     * already in currentState on this view and then lets its strategy act, so a
     * OneExecutionStateStrategy command is dropped once it has been replayed.
     */
    @Override
    public void restoreState(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view,
                             Set<ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView>> currentState) {
        // An empty log means the view has nothing to catch up on, so no replay work is done.
        if (mViewCommands.isEmpty()) {
            return;
        }
        mViewCommands.reapply(view, currentState);

    }

    @Override
	public void showAddress(String address) {
		// A new command is created for each call and carries its argument, so each call is its own
		// log entry. For example, showAddress("A") then showAddress("B") are replayed as A then B,
		// and the view ends up showing B.
		ShowAddressCommand showAddressCommand = new ShowAddressCommand(address);
		// beforeApply must run even when no view is attached, because this is how a call made
		// while the screen is away gets queued for restoreState.
		mViewCommands.beforeApply(showAddressCommand);

		// With no attached view the method stops after queuing and afterApply is skipped, so the
		// command waits until a view attaches and restoreState replays it.
		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			// Marking the command as applied before invoking the view keeps restoreState from
			// running it a second time on this same view.
			getCurrentState(view)
					.add(showAddressCommand);
            view.showAddress(address);
		}

		// afterApply runs once, after all views have the command; for AddToEndStrategy it leaves
		// the log as it is.
		mViewCommands.afterApply(showAddressCommand);
	}

	@Override
	public void setSaveEnabled(boolean enabled) {
		// After setSaveEnabled(false) followed by setSaveEnabled(true), both commands stay in the
		// log, so a newly attached view gets false and then true and ends up enabled.
		SetSaveEnabledCommand setSaveEnabledCommand = new SetSaveEnabledCommand(enabled);
		mViewCommands.beforeApply(setSaveEnabledCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(setSaveEnabledCommand);
            view.setSaveEnabled(enabled);
		}

		mViewCommands.afterApply(setSaveEnabledCommand);
	}

	@Override
	public void onFavoriteCreated(SpecialAddress newFavorite) {
		// The created favorite is logged like the state calls, so a view attached afterwards also
		// receives onFavoriteCreated with the same SpecialAddress reference held by the command.
		OnFavoriteCreatedCommand onFavoriteCreatedCommand = new OnFavoriteCreatedCommand(newFavorite);
		mViewCommands.beforeApply(onFavoriteCreatedCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(onFavoriteCreatedCommand);
            view.onFavoriteCreated(newFavorite);
		}

		mViewCommands.afterApply(onFavoriteCreatedCommand);
	}

	@Override
	public void setNameEnabled(boolean enabled) {
		// The name flag and the save flag are separate commands, so logging one never replaces the
		// other.
		SetNameEnabledCommand setNameEnabledCommand = new SetNameEnabledCommand(enabled);
		mViewCommands.beforeApply(setNameEnabledCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(setNameEnabledCommand);
            view.setNameEnabled(enabled);
		}

		mViewCommands.afterApply(setNameEnabledCommand);
	}

	@Override
	public void showName(String name) {
		ShowNameCommand showNameCommand = new ShowNameCommand(name);
		mViewCommands.beforeApply(showNameCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(showNameCommand);
            view.showName(name);
		}

		mViewCommands.afterApply(showNameCommand);
	}

	@Override
	public void openAddressSelector() {
		// A navigation command uses OneExecutionStateStrategy, so it is kept until one view has
		// received it and is not replayed to a newly attached view instance.
		OpenAddressSelectorCommand openAddressSelectorCommand = new OpenAddressSelectorCommand();
		mViewCommands.beforeApply(openAddressSelectorCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(openAddressSelectorCommand);
            view.openAddressSelector();
		}

		// Here afterApply removes the navigation command once the attached views have run it. When
		// no view was attached, the early return skips this step, so the command waits and fires
		// on the next attach.
		mViewCommands.afterApply(openAddressSelectorCommand);
	}

	@Override
	public void hideError() {
		// hideError does not remove earlier showError or showModalError entries, so on replay the
		// view sees each error and then this hide, in call order.
		HideErrorCommand hideErrorCommand = new HideErrorCommand();
		mViewCommands.beforeApply(hideErrorCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(hideErrorCommand);
            view.hideError();
		}

		mViewCommands.afterApply(hideErrorCommand);
	}

	@Override
	public void showModalError(BookingException e) {
		// The modal error is kept in the log like any state call, so a view attached later is
		// shown it again unless a later command covers it.
		ShowModalErrorCommand showModalErrorCommand = new ShowModalErrorCommand(e);
		mViewCommands.beforeApply(showModalErrorCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(showModalErrorCommand);
            view.showModalError(e);
		}

		mViewCommands.afterApply(showModalErrorCommand);
	}

	@Override
	public void showProgress() {
		// showProgress and hideProgress are both kept, and whichever came last in call order
		// decides what a replayed view ends up showing.
		ShowProgressCommand showProgressCommand = new ShowProgressCommand();
		mViewCommands.beforeApply(showProgressCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(showProgressCommand);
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

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(hideProgressCommand);
            view.hideProgress();
		}

		mViewCommands.afterApply(hideProgressCommand);
	}

	@Override
	public void showError(BookingException errorCode) {
		ShowErrorCommand showErrorCommand = new ShowErrorCommand(errorCode);
		mViewCommands.beforeApply(showErrorCommand);

		if (mViews == null || mViews.isEmpty()) {
			return;
		}

		for (com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view : mViews) {
			getCurrentState(view)
					.add(showErrorCommand);
            view.showError(errorCode);
		}

		mViewCommands.afterApply(showErrorCommand);
	}

	/**
	 * Each command class holds the call's arguments in final fields and, in apply, repeats the
	 * call on one view. The name passed to super matches the view method, and the class argument
	 * selects the strategy for the log.
	 */
	public class ShowErrorCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		public final BookingException e;


		ShowErrorCommand(BookingException e) {
			super("showError", AddToEndStrategy.class);
			this.e = e;
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.showError(e);

			// apply also marks the command in the view's current-state set, which the replay path
			// relies on so a command never runs twice on one view.
			getCurrentState(view)
					.add(this);
		}
	}

	public class HideProgressCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		HideProgressCommand() {
			super("hideProgress", AddToEndStrategy.class);
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.hideProgress();

			getCurrentState(view)
					.add(this);
		}
	}

	public class ShowProgressCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		ShowProgressCommand() {
			super("showProgress", AddToEndStrategy.class);
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.showProgress();

			getCurrentState(view)
					.add(this);
		}
	}

	public class ShowModalErrorCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		public final BookingException e;


		ShowModalErrorCommand(BookingException e) {
			super("showModalError", AddToEndStrategy.class);
			this.e = e;
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.showModalError(e);

			getCurrentState(view)
					.add(this);
		}
	}

	public class HideErrorCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		HideErrorCommand() {
			super("hideError", AddToEndStrategy.class);
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.hideError();

			getCurrentState(view)
					.add(this);
		}
	}

	public class OpenAddressSelectorCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		OpenAddressSelectorCommand() {
			super("openAddressSelector", OneExecutionStateStrategy.class);
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.openAddressSelector();

			// Like the other commands, this one marks itself in the view's state even though its
			// strategy removes it from the log after it runs.
			getCurrentState(view)
					.add(this);
		}
	}

	public class ShowNameCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		public final String name;


		ShowNameCommand(String name) {
			super("showName", AddToEndStrategy.class);
			this.name = name;
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.showName(name);

			getCurrentState(view)
					.add(this);
		}
	}

	public class SetNameEnabledCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		public final boolean enabled;


		SetNameEnabledCommand(boolean enabled) {
			super("setNameEnabled", AddToEndStrategy.class);
			this.enabled = enabled;
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.setNameEnabled(enabled);

			getCurrentState(view)
					.add(this);
		}
	}

	public class OnFavoriteCreatedCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		public final SpecialAddress favorite;


		OnFavoriteCreatedCommand(SpecialAddress favorite) {
			super("onFavoriteCreated", AddToEndStrategy.class);
			this.favorite = favorite;
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.onFavoriteCreated(favorite);

			getCurrentState(view)
					.add(this);
		}
	}

	public class SetSaveEnabledCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		public final boolean enabled;


		SetSaveEnabledCommand(boolean enabled) {
			super("setSaveEnabled", AddToEndStrategy.class);
			this.enabled = enabled;
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.setSaveEnabled(enabled);

			getCurrentState(view)
					.add(this);
		}
	}

	public class ShowAddressCommand extends ViewCommand<com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView> {
		public final String address;


		ShowAddressCommand(String address) {
			super("showAddress", AddToEndStrategy.class);
			this.address = address;
		}

		@Override
		public void apply(com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorView view) {
			view.showAddress(address);

			getCurrentState(view)
					.add(this);
		}
	}
}
