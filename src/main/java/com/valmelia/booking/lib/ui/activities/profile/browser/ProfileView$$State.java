/*
 * Keeps ProfileView calls in a Moxy command history so that views which attach later, or are
 * recreated, receive them again. Each view method builds a command and records it through
 * mViewCommands.beforeApply. If any views are attached, it then marks the command in each view's
 * current state, calls the view, and ends with afterApply. restoreState replays the history on a
 * newly attached view, skipping commands already in that view's current state. Each command's
 * strategy decides whether it stays in history: AddToEndStrategy keeps it, and
 * OneExecutionStateStrategy drops it after delivery.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class ProfileView$$State extends MvpViewState<ProfileView> implements ProfileView {

    @Override
    public void restoreState(ProfileView view, Set<ViewCommand<ProfileView>> currentState) {
        // With no recorded commands there is nothing to replay on the attached view.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    /**
     * History shared by all attached views; it is filled by beforeApply and trimmed by afterApply
     * according to each command's strategy.
     */
    private ViewCommands<ProfileView> mViewCommands = new ViewCommands<>();

    public class OpenOptionsMenuCommand extends ViewCommand<ProfileView> {
        OpenOptionsMenuCommand() {
            // OneExecutionStateStrategy drops each navigation call from the history once a view
            // has received it, so a recreated view does not open it again.
            super("openOptionsMenu", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.openOptionsMenu();
            // Marking the command in the view's current state keeps reapply from delivering it to
            // the same view twice.
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void openOptionsMenu() {
        OpenOptionsMenuCommand command = new OpenOptionsMenuCommand();
        // The command enters history before the attached-view check, so it is still recorded, and
        // replayed on attach, when no view is present.
        mViewCommands.beforeApply(command);

        // Without attached views afterApply is skipped, so a one-execution command stays in
        // history until a view receives it on restore.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.openOptionsMenu();
        }

        // afterApply runs only after every attached view has been called; for
        // OneExecutionStateStrategy this is the step that removes the command from history.
        mViewCommands.afterApply(command);
    }

    public class RefreshInfoCommand extends ViewCommand<ProfileView> {
        RefreshInfoCommand() {
            // AddToEndStrategy keeps every refreshInfo call in history, so a recreated view
            // replays each of them in order.
            super("refreshInfo", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.refreshInfo();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void refreshInfo() {
        RefreshInfoCommand command = new RefreshInfoCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.refreshInfo();
        }

        mViewCommands.afterApply(command);
    }

    public class OpenPasswordConfirmationCommand extends ViewCommand<ProfileView> {
        OpenPasswordConfirmationCommand() {
            // Password confirmation is one-shot like the options menu, so a recreated view does
            // not show it a second time.
            super("openPasswordConfirmation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.openPasswordConfirmation();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void openPasswordConfirmation() {
        OpenPasswordConfirmationCommand command = new OpenPasswordConfirmationCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.openPasswordConfirmation();
        }

        mViewCommands.afterApply(command);
    }

    public class FinishCommand extends ViewCommand<ProfileView> {
        FinishCommand() {
            // finish stays in history, so a view that attaches after finish was called is finished
            // again on restore.
            super("finish", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.finish();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void finish() {
        FinishCommand command = new FinishCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.finish();
        }

        mViewCommands.afterApply(command);
    }

    public class OpenProfileEditorCommand extends ViewCommand<ProfileView> {
        OpenProfileEditorCommand() {
            // The editor command is dropped after delivery, so a recreated screen does not reopen
            // the editor.
            super("openProfileEditor", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.openProfileEditor();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void openProfileEditor() {
        OpenProfileEditorCommand command = new OpenProfileEditorCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.openProfileEditor();
        }

        mViewCommands.afterApply(command);
    }

    public class OnLogoutCommand extends ViewCommand<ProfileView> {
        OnLogoutCommand() {
            // onLogout is also kept in history, so a view recreated after logout still receives
            // it.
            super("onLogout", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.onLogout();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void onLogout() {
        OnLogoutCommand command = new OnLogoutCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.onLogout();
        }

        mViewCommands.afterApply(command);
    }

    public class ShowProgressCommand extends ViewCommand<ProfileView> {
        ShowProgressCommand() {
            // showProgress and hideProgress both stay in history, and a restore replays them in
            // call order, so a view recreated after hideProgress ends with progress hidden.
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<ProfileView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class ShowErrorCommand extends ViewCommand<ProfileView> {
        /**
         * The error is held in the command so the same exception object can be passed again when
         * the command is replayed.
         */
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    @Override
    public void showError(BookingException e) {
        ShowErrorCommand command = new ShowErrorCommand(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileView mvpView : mViews) {
            getCurrentState(mvpView).add(command);
            mvpView.showError(e);
        }

        mViewCommands.afterApply(command);
    }
}
