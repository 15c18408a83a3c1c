/*
 * Stands between NewPasswordPresenter and its attached views. Each view method wraps the call in a
 * command, records it in mViewCommands, forwards it to every attached view and marks it in that
 * view's current state. When a view attaches later, restoreState replays the recorded commands
 * against that state, so a view recreated after rotation shows the same progress, errors or
 * success. Every command uses AddToEndStrategy, so commands pile up in call order instead of
 * replacing one another.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class NewPasswordView$$State extends MvpViewState<NewPasswordView> implements NewPasswordView {
    /**
     * Command log shared by all attached views; beforeApply and afterApply update it according to
     * each command's strategy.
     */
    private ViewCommands<NewPasswordView> mViewCommands = new ViewCommands<>();

    public NewPasswordView$$State() {
        super();
    }

    @Override
    public void restoreState(NewPasswordView mvpView, Set<ViewCommand<NewPasswordView>> currentState) {
        // When nothing has been recorded there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(mvpView, currentState);
    }

    @Override
    public void onPasswordChanged() {
        OnPasswordChangedCommand onPasswordChangedCommand = new OnPasswordChangedCommand();
        // The command is logged before the view check, so a call made while no view is attached is
        // kept. For example, a success that arrives during rotation still reaches the recreated
        // fragment when it attaches.
        mViewCommands.beforeApply(onPasswordChangedCommand);


        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(NewPasswordView view : mViews) {
            // Marking the command in this view's current state before calling it lets restoreState
            // skip it for this view rather than apply it a second time.
            getCurrentState(view).add(onPasswordChangedCommand);
            view.onPasswordChanged();
        }

        // afterApply runs only when at least one view received the command, and only after all of
        // them have.
        mViewCommands.afterApply(onPasswordChangedCommand);
    }

    @Override
    public void showPasswordLengthError() {
        ShowPasswordLengthErrorCommand showPasswordLengthErrorCommand = new ShowPasswordLengthErrorCommand();
        mViewCommands.beforeApply(showPasswordLengthErrorCommand);


        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(NewPasswordView view : mViews) {
            getCurrentState(view).add(showPasswordLengthErrorCommand);
            view.showPasswordLengthError();
        }

        mViewCommands.afterApply(showPasswordLengthErrorCommand);
    }

    @Override
    public void showPasswordTheSameError() {
        ShowPasswordTheSameErrorCommand showPasswordTheSameErrorCommand = new ShowPasswordTheSameErrorCommand();
        mViewCommands.beforeApply(showPasswordTheSameErrorCommand);


        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(NewPasswordView view : mViews) {
            getCurrentState(view).add(showPasswordTheSameErrorCommand);
            view.showPasswordTheSameError();
        }

        mViewCommands.afterApply(showPasswordTheSameErrorCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);


        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(NewPasswordView view : mViews) {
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

        for(NewPasswordView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            // Since AddToEndStrategy keeps both commands, a replay after rotation runs
            // showProgress and then hideProgress in order, so a request that has finished leaves
            // no dialog open.
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void showError(BookingException e) {
        // The exception is stored in the command so that a replay shows the same message.
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);


        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(NewPasswordView view : mViews) {
            getCurrentState(view).add(showErrorCommand);
            view.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * One command class per view method; the name string passed to the superclass identifies the
     * command to the library.
     */
    public class OnPasswordChangedCommand extends ViewCommand<NewPasswordView> {
        OnPasswordChangedCommand() {
            super("onPasswordChanged", AddToEndStrategy.class);
        }

        @Override
        public void apply(NewPasswordView mvpView) {
            mvpView.onPasswordChanged();
            // apply is the replay path, and it records itself in the view's state just as the
            // direct path does.
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPasswordLengthErrorCommand extends ViewCommand<NewPasswordView> {
        ShowPasswordLengthErrorCommand() {
            super("showPasswordLengthError", AddToEndStrategy.class);
        }

        @Override
        public void apply(NewPasswordView mvpView) {
            mvpView.showPasswordLengthError();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPasswordTheSameErrorCommand extends ViewCommand<NewPasswordView> {
        ShowPasswordTheSameErrorCommand() {
            super("showPasswordTheSameError", AddToEndStrategy.class);
        }

        @Override
        public void apply(NewPasswordView mvpView) {
            mvpView.showPasswordTheSameError();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<NewPasswordView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(NewPasswordView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<NewPasswordView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(NewPasswordView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorCommand extends ViewCommand<NewPasswordView> {
        /**
         * Holds the exception for the life of the command so a later view can render it.
         */
        public final BookingException e;
        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(NewPasswordView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }
}
