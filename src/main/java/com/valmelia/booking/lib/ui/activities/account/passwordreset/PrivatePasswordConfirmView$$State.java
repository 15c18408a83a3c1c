/*
 * Records every call made on the password-confirm view as a command object and forwards it to each
 * attached view, so views attaching later can be brought up to date by replaying the record. Each
 * interface method builds its command and hands it to the shared ViewCommands queue through
 * beforeApply. It then invokes the real method on every view in mViews, marking the command in
 * that view's current state, and finally calls afterApply. When restoreState is later called for a
 * view, the queue is replayed onto it. All commands use AddToEndStrategy, so the queue keeps each
 * call in the order it was made.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Set;

public class PrivatePasswordConfirmView$$State extends MvpViewState<PrivatePasswordConfirmView> implements PrivatePasswordConfirmView {

    /**
     * Queue of commands shared by all attached views; it outlives any single view and is what
     * restoreState replays.
     */
    private ViewCommands<PrivatePasswordConfirmView> mViewCommands = new ViewCommands<>();

    /**
     * Brings a newly attached view up to date. With an empty queue there is nothing to replay;
     * otherwise reapply runs the queued commands on mvpView and passes currentState, so commands
     * the view has already received are not run again.
     */
    @Override
    public void restoreState(PrivatePasswordConfirmView mvpView, Set<ViewCommand<PrivatePasswordConfirmView>> currentState) {
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(mvpView, currentState);
    }

    /**
     * Pattern shared by every view method below: the command is queued first. If no view is
     * attached, the method returns early and the command stays in the queue, to be replayed by
     * restoreState once a view attaches. afterApply is reached only when at least one view was
     * called.
     */
    @Override
    public void openPickupScreen() {
        OpenPickupScreenCommand openPickupScreenCommand = new OpenPickupScreenCommand();
        mViewCommands.beforeApply(openPickupScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            // Marking the command in this view's current state before calling it is what lets a
            // later reapply skip it for this view.
            getCurrentState(view).add(openPickupScreenCommand);
            view.openPickupScreen();
        }

        mViewCommands.afterApply(openPickupScreenCommand);
    }

    @Override
    public void requestSmsPermission() {
        RequestSmsPermissionCommand requestSmsPermissionCommand = new RequestSmsPermissionCommand();
        mViewCommands.beforeApply(requestSmsPermissionCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(requestSmsPermissionCommand);
            view.requestSmsPermission();
        }

        mViewCommands.afterApply(requestSmsPermissionCommand);
    }

    @Override
    public void registerSmsReceiver() {
        RegisterSmsReceiverCommand registerSmsReceiverCommand = new RegisterSmsReceiverCommand();
        mViewCommands.beforeApply(registerSmsReceiverCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(registerSmsReceiverCommand);
            view.registerSmsReceiver();
        }

        mViewCommands.afterApply(registerSmsReceiverCommand);
    }

    /**
     * The password is kept inside the command, so a later restore hands the same string to the new
     * view. Two calls leave two commands, replayed in call order.
     */
    @Override
    public void setPassword(String password) {
        SetPasswordCommand setPasswordCommand = new SetPasswordCommand(password);
        mViewCommands.beforeApply(setPasswordCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(setPasswordCommand);
            view.setPassword(password);
        }

        mViewCommands.afterApply(setPasswordCommand);
    }

    @Override
    public void unregisterSmsReceiver() {
        UnregisterSmsReceiverCommand unregisterSmsReceiverCommand = new UnregisterSmsReceiverCommand();
        mViewCommands.beforeApply(unregisterSmsReceiverCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(unregisterSmsReceiverCommand);
            view.unregisterSmsReceiver();
        }

        mViewCommands.afterApply(unregisterSmsReceiverCommand);
    }

    @Override
    public void showKeyboard() {
        ShowKeyboardCommand showKeyboardCommand = new ShowKeyboardCommand();
        mViewCommands.beforeApply(showKeyboardCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(showKeyboardCommand);
            view.showKeyboard();
        }

        mViewCommands.afterApply(showKeyboardCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(showProgressCommand);
            view.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    /**
     * Progress commands are queued separately: a view attaching after showProgress and then
     * hideProgress gets both in that order and ends with progress hidden.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * The exception object itself is held in the command until any replay.
     */
    @Override
    public void showError(BookingException e) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(PrivatePasswordConfirmView view : mViews) {
            getCurrentState(view).add(showErrorCommand);
            view.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * Each command class passes its method name and AddToEndStrategy to ViewCommand. When applied
     * during a restore, it calls the matching view method and records itself in that view's
     * current state, mirroring what the public methods do for live calls.
     */
    public class ShowErrorCommand extends ViewCommand<PrivatePasswordConfirmView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }


    public class HideProgressCommand extends ViewCommand<PrivatePasswordConfirmView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }


    public class ShowProgressCommand extends ViewCommand<PrivatePasswordConfirmView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }


    public class ShowKeyboardCommand extends ViewCommand<PrivatePasswordConfirmView> {
        ShowKeyboardCommand() {
            super("showKeyboard", AddToEndStrategy.class);
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.showKeyboard();
            getCurrentState(mvpView).add(this);
        }
    }


    public class UnregisterSmsReceiverCommand extends ViewCommand<PrivatePasswordConfirmView> {
        UnregisterSmsReceiverCommand() {
            super("unregisterSmsReceiver", AddToEndStrategy.class);
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.unregisterSmsReceiver();
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * The stored argument is final, so the live call and every replay use the same value.
     */
    public class SetPasswordCommand extends ViewCommand<PrivatePasswordConfirmView> {
        public final String password;

        SetPasswordCommand(String password) {
            super("setPassword", AddToEndStrategy.class);
            this.password = password;
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.setPassword(password);
            getCurrentState(mvpView).add(this);
        }
    }


    public class RegisterSmsReceiverCommand extends ViewCommand<PrivatePasswordConfirmView> {
        RegisterSmsReceiverCommand() {
            super("registerSmsReceiver", AddToEndStrategy.class);
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.registerSmsReceiver();
            getCurrentState(mvpView).add(this);
        }
    }


    public class RequestSmsPermissionCommand extends ViewCommand<PrivatePasswordConfirmView> {
        RequestSmsPermissionCommand() {
            super("requestSmsPermission", AddToEndStrategy.class);
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.requestSmsPermission();
            getCurrentState(mvpView).add(this);
        }
    }


    /**
     * Replaying this on a restored view calls openPickupScreen on that view again, since the queue
     * keeps each command after it is applied.
     */
    public class OpenPickupScreenCommand extends ViewCommand<PrivatePasswordConfirmView> {
        OpenPickupScreenCommand() {
            super("openPickupScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(PrivatePasswordConfirmView mvpView) {
            mvpView.openPickupScreen();
            getCurrentState(mvpView).add(this);
        }
    }

}
