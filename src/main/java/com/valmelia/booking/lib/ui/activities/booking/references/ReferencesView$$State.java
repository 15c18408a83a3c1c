/*
 * Records every call made on the references view interface as a command object, forwards it to
 * each attached view, and queues it so that views attaching later can be brought to the same
 * state. Each interface method builds a command and hands it to mViewCommands.beforeApply. If any
 * views are attached, it then marks the command as received in each view's current-state set,
 * invokes the real method, and finally calls afterApply. restoreState replays queued commands onto
 * a view, given the set of commands that view has already received. Every command is tagged with
 * AddToEndStrategy, so the queue keeps the call history in order.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Reference;

import java.util.List;
import java.util.Set;

/**
 * Extends the library's MvpViewState, which supplies mViews (the attached views) and
 * getCurrentState(view). It implements ReferencesView so a presenter can call it as if it were the
 * view itself.
 */
public class ReferencesView$$State extends MvpViewState<ReferencesView> implements ReferencesView {
    @Override
    public void restoreState(ReferencesView view, Set<ViewCommand<ReferencesView>> currentState) {
        // With nothing queued there is nothing to replay, so the view is left untouched.
        if (this.mViewCommands.isEmpty()) {
            return;
        } else {
            // Passing currentState lets the replay skip commands this view already got directly,
            // so, for example, the same warning is not shown twice.
            this.mViewCommands.reapply(view, currentState);
        }
    }

    /**
     * Queue of recorded commands shared by every method here. It outlives individual views, which
     * is what lets a recreated view receive calls made while it was detached.
     */
    private ViewCommands<ReferencesView> mViewCommands = new ViewCommands<>();

    @Override
    public void onReferenceSelected(Reference reference) {
        ReferencesView$$State.OnReferenceSelectedCommand command = new ReferencesView$$State.OnReferenceSelectedCommand(reference);
        // beforeApply runs before the attached-view check, so the command is queued even when no
        // view is present and reaches the next view through restoreState.
        this.mViewCommands.beforeApply(command);
        // mViews can be null or empty between detach and reattach; then only the queued copy
        // survives and afterApply is not called.
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                // Adding the command to the view's current state before invoking it records that
                // this view has seen it, so a later restoreState for the same view does not replay
                // it.
                getCurrentState(view).add(command);
                view.onReferenceSelected(reference);
            }
            // afterApply runs once per call, after all views were updated, not once per view.
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void updateSelectedReference(Reference reference) {
        ReferencesView$$State.UpdateSelectedReferenceCommand command = new ReferencesView$$State.UpdateSelectedReferenceCommand(reference);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.updateSelectedReference(reference);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showReferences(List<Reference> list, Reference reference) {
        // The command keeps the caller's list object itself, not a copy, so a replay shows
        // whatever that list contains at replay time.
        ReferencesView$$State.ShowReferencesCommand command = new ReferencesView$$State.ShowReferencesCommand(list, reference);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.showReferences(list, reference);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void setReferencesListVisible(boolean b) {
        ReferencesView$$State.SetReferencesListVisibleCommand command = new ReferencesView$$State.SetReferencesListVisibleCommand(b);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.setReferencesListVisible(b);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showReferenceInput(boolean b) {
        ReferencesView$$State.ShowReferenceInputCommand command = new ReferencesView$$State.ShowReferenceInputCommand(b);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.showReferenceInput(b);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showSelectedReference(String reference) {
        ReferencesView$$State.ShowSelectedReferenceCommand command = new ReferencesView$$State.ShowSelectedReferenceCommand(reference);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.showSelectedReference(reference);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showWarning(String warning) {
        ReferencesView$$State.ShowWarningCommand command = new ReferencesView$$State.ShowWarningCommand(warning);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.showWarning(warning);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void hideError() {
        // hideError does not remove an earlier showError from the queue. Both are replayed in
        // order, so a restored view shows and then hides the error.
        ReferencesView$$State.HideErrorCommand command = new ReferencesView$$State.HideErrorCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.hideError();
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showModalError(BookingException exception) {
        ReferencesView$$State.ShowModalErrorCommand command = new ReferencesView$$State.ShowModalErrorCommand(exception);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.showModalError(exception);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showProgress() {
        // Under AddToEndStrategy a showProgress command stays queued after hideProgress. A view
        // attached after showProgress then hideProgress receives both in that order and ends with
        // progress hidden.
        ReferencesView$$State.ShowProgressCommand command = new ReferencesView$$State.ShowProgressCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.showProgress();
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void hideProgress() {
        ReferencesView$$State.HideProgressCommand command = new ReferencesView$$State.HideProgressCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.hideProgress();
            }
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showError(BookingException exception) {
        ReferencesView$$State.ShowErrorCommand command = new ReferencesView$$State.ShowErrorCommand(exception);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ReferencesView view : this.mViews) {
                getCurrentState(view).add(command);
                view.showError(exception);
            }
            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Holds the exception passed to showError so it can be re-delivered on replay. The class is
     * inner, not static, so apply can reach the enclosing state's getCurrentState.
     */
    public class ShowErrorCommand extends ViewCommand<ReferencesView>{
        public final BookingException e;

        /**
         * The first constructor argument is the command's tag and the second is the strategy class
         * the queue uses to decide how to store it; every command here passes AddToEndStrategy.
         */
        ShowErrorCommand(BookingException e)  { super("showError", AddToEndStrategy.class); this.e = e;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.showError(this.e);
            // apply is the replay path. After delivering the call it adds itself to that view's
            // current state, matching the live methods, so one view never gets the same command
            // twice.
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<ReferencesView>{

        HideProgressCommand()  { super("hideProgress", AddToEndStrategy.class); }

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.hideProgress();
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<ReferencesView>{

        ShowProgressCommand()  { super("showProgress", AddToEndStrategy.class); }

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.showProgress();
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowModalErrorCommand extends ViewCommand<ReferencesView>{
        public final BookingException exception;

        ShowModalErrorCommand(BookingException exception)  { super("showModalError", AddToEndStrategy.class); this.exception = exception;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.showModalError(this.exception);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class HideErrorCommand extends ViewCommand<ReferencesView>{

        HideErrorCommand()  { super("hideError", AddToEndStrategy.class); }

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.hideError();
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowWarningCommand extends ViewCommand<ReferencesView>{
        public final String warning;

        ShowWarningCommand(String warning)  { super("showWarning", AddToEndStrategy.class); this.warning = warning;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.showWarning(this.warning);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowSelectedReferenceCommand extends ViewCommand<ReferencesView>{
        public final String selected;

        ShowSelectedReferenceCommand(String selected)  { super("showSelectedReference", AddToEndStrategy.class); this.selected = selected;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.showSelectedReference(this.selected);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowReferenceInputCommand extends ViewCommand<ReferencesView>{
        public final boolean mustBeInList;

        ShowReferenceInputCommand(boolean mustBeInList)  { super("showReferenceInput", AddToEndStrategy.class); this.mustBeInList = mustBeInList;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.showReferenceInput(this.mustBeInList);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class SetReferencesListVisibleCommand extends ViewCommand<ReferencesView>{
        public final boolean visible;

        SetReferencesListVisibleCommand(boolean visible)  { super("setReferencesListVisible", AddToEndStrategy.class); this.visible = visible;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.setReferencesListVisible(this.visible);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class ShowReferencesCommand extends ViewCommand<ReferencesView>{
        public final List<Reference> references;

        public final Reference current;

        /**
         * Both values are stored by reference and passed back in the same order when replayed.
         */
        ShowReferencesCommand(List<Reference> references, Reference current)  { super("showReferences", AddToEndStrategy.class); this.references = references;
            this.current = current;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.showReferences(this.references, this.current);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class UpdateSelectedReferenceCommand extends ViewCommand<ReferencesView>{
        public final Reference reference;

        UpdateSelectedReferenceCommand(Reference reference)  { super("updateSelectedReference", AddToEndStrategy.class); this.reference = reference;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.updateSelectedReference(this.reference);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    public class OnReferenceSelectedCommand extends ViewCommand<ReferencesView>{
        public final Reference reference;

        /**
         * Like the other commands, a selection is queued with AddToEndStrategy, so every selection
         * made is replayed in sequence, not only the last one.
         */
        OnReferenceSelectedCommand(Reference reference)  { super("onReferenceSelected", AddToEndStrategy.class); this.reference = reference;}

        @Override
        public void apply(ReferencesView mvpView) {
            mvpView.onReferenceSelected(this.reference);
            ReferencesView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
