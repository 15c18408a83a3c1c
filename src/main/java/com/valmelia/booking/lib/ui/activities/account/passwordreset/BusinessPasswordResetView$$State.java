/*
 * Acts as the view on the presenter's side. Each BusinessPasswordResetView call becomes a command
 * object that is applied to every attached view and kept so it can be replayed on views that
 * attach later. Every method follows the same order: build the command with its arguments, pass it
 * to mViewCommands.beforeApply, and return early if no view is attached. Otherwise it calls each
 * view and records the command in that view's current state, then calls afterApply. restoreState
 * replays the kept commands onto a view. Every command is registered with AddToEndStrategy, so the
 * kept queue preserves call order, for example showProgress followed by hideProgress.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;

import java.util.Iterator;
import java.util.Set;

public class BusinessPasswordResetView$$State extends MvpViewState<BusinessPasswordResetView> implements BusinessPasswordResetView {
    /**
     * The queue of kept commands, shared by every method. The strategy of each command decides
     * what stays in it for replay.
     */
    private ViewCommands<BusinessPasswordResetView> mViewCommands = new ViewCommands<>();

    /**
     * Called with a view and the commands that view has already received, so the queue can bring
     * that view up to date.
     */
    @Override
    public void restoreState(BusinessPasswordResetView view, Set<ViewCommand<BusinessPasswordResetView>> currentState) {
        // With nothing kept there is nothing to replay, so the view is left untouched.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Passing currentState lets the queue tell which commands this view has already seen.
        mViewCommands.reapply(view, currentState);
    }


    /**
     * The isPrivate flag is forwarded unchanged, and the command keeps it so a replay opens the
     * same variant of the screen.
     */
    @Override
    public void openAccountChoosingScreen(String accountNumber, String email, boolean isPrivate) {
        OpenAccountChoosingScreenCommand openAccountChoosingScreenCommand = new OpenAccountChoosingScreenCommand(accountNumber, email, isPrivate);
        // The command is queued before the no-view check. A call made while no view is attached is
        // therefore still kept and reaches the next view through restoreState.
        mViewCommands.beforeApply(openAccountChoosingScreenCommand);

        // Covers both a view set that was never created and one that is empty. afterApply is
        // skipped in this case.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            // The command is recorded in this view's state before the view is called, so a later
            // restoreState treats it as already delivered.
            getCurrentState(view).add(openAccountChoosingScreenCommand);
            view.openAccountChoosingScreen(accountNumber, email, isPrivate);
        }

        // Reached only after every attached view has received the call.
        mViewCommands.afterApply(openAccountChoosingScreenCommand);
    }

    /**
     * All four strings are stored in the same order as the parameters, because the command's apply
     * passes them back in that order.
     */
    @Override
    public void openBusinessAccountChoosingScreen(String loggedInAccountNumber, String loggedInEmail, String requestingAccountNumber, String requestingEmail) {
        OpenBusinessAccountChoosingScreenCommand openBusinessAccountChoosingScreenCommand = new OpenBusinessAccountChoosingScreenCommand(loggedInAccountNumber, loggedInEmail, requestingAccountNumber, requestingEmail);
        mViewCommands.beforeApply(openBusinessAccountChoosingScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(openBusinessAccountChoosingScreenCommand);
            view.openBusinessAccountChoosingScreen(loggedInAccountNumber, loggedInEmail, requestingAccountNumber, requestingEmail);
        }

        mViewCommands.afterApply(openBusinessAccountChoosingScreenCommand);
    }

    /**
     * Keeps both emails so a replayed screen compares the same pair of addresses.
     */
    @Override
    public void openPrivateAccountChoosingScreen(String loggedInEmail, String requestingEmail) {
        OpenPrivateAccountChoosingScreenCommand openPrivateAccountChoosingScreenCommand = new OpenPrivateAccountChoosingScreenCommand(loggedInEmail, requestingEmail);
        mViewCommands.beforeApply(openPrivateAccountChoosingScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(openPrivateAccountChoosingScreenCommand);
            view.openPrivateAccountChoosingScreen(loggedInEmail, requestingEmail);
        }

        mViewCommands.afterApply(openPrivateAccountChoosingScreenCommand);
    }

    /**
     * Has no arguments, but each call still creates a new command instance, so every call has its
     * own entry in the queue.
     */
    @Override
    public void openPickupScreen() {
        OpenPickupScreenCommand openPickupScreenCommand = new OpenPickupScreenCommand();
        mViewCommands.beforeApply(openPickupScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(openPickupScreenCommand);
            view.openPickupScreen();
        }

        mViewCommands.afterApply(openPickupScreenCommand);
    }

    /**
     * Follows the same queue-then-deliver order as the other methods, with no arguments.
     */
    @Override
    public void openEditProfileScreen() {
        OpenEditProfileScreenCommand openEditProfileScreenCommand = new OpenEditProfileScreenCommand();
        mViewCommands.beforeApply(openEditProfileScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(openEditProfileScreenCommand);
            view.openEditProfileScreen();
        }

        mViewCommands.afterApply(openEditProfileScreenCommand);
    }

    /**
     * The private flag comes first here, ahead of the account number and the email, matching the
     * command's field order.
     */
    @Override
    public void openLoginScreen(boolean isPrivate, String accountNumber, String email) {
        OpenLoginScreenCommand openLoginScreenCommand = new OpenLoginScreenCommand(isPrivate, accountNumber, email);
        mViewCommands.beforeApply(openLoginScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(openLoginScreenCommand);
            view.openLoginScreen(isPrivate, accountNumber, email);
        }

        mViewCommands.afterApply(openLoginScreenCommand);
    }

    /**
     * Keyboard hiding is also queued, so a view restored later hides its keyboard again during
     * replay.
     */
    @Override
    public void hideKeyboard() {
        HideKeyboardCommand hideKeyboardCommand = new HideKeyboardCommand();
        mViewCommands.beforeApply(hideKeyboardCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(hideKeyboardCommand);
            view.hideKeyboard();
        }

        mViewCommands.afterApply(hideKeyboardCommand);
    }

    /**
     * Delivered to every attached view; with none attached it is only kept for replay.
     */
    @Override
    public void openHamburgerMenu() {
        OpenHamburgerMenuCommand openHamburgerMenuCommand = new OpenHamburgerMenuCommand();
        mViewCommands.beforeApply(openHamburgerMenuCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(openHamburgerMenuCommand);
            view.openHamburgerMenu();
        }

        mViewCommands.afterApply(openHamburgerMenuCommand);
    }

    /**
     * Same pattern, with no arguments to store.
     */
    @Override
    public void openPasswordScreen() {
        OpenPasswordScreenCommand openPasswordScreenCommand = new OpenPasswordScreenCommand();
        mViewCommands.beforeApply(openPasswordScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(openPasswordScreenCommand);
            view.openPasswordScreen();
        }

        mViewCommands.afterApply(openPasswordScreenCommand);
    }

    /**
     * Paired with hideProgress. Because both are appended in call order, a replay ends in
     * whichever progress state the last call left.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(showProgressCommand);
            view.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    /**
     * Must follow showProgress in the queue for a replay to end with the indicator hidden.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * The command holds a reference to the exception, so a restored view shows the same error
     * again.
     */
    @Override
    public void showError(BookingException e) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(e);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<BusinessPasswordResetView> iter = mViews.iterator();
        while (iter.hasNext()) {
            BusinessPasswordResetView view = iter.next();
            getCurrentState(view).add(showErrorCommand);
            view.showError(e);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * Captures the arguments in final public fields so the call can be repeated exactly on any
     * view.
     */
    public class OpenAccountChoosingScreenCommand extends ViewCommand<BusinessPasswordResetView> {
        public final String accountNumber;
        public final String email;
        public final boolean isPrivate;

        OpenAccountChoosingScreenCommand(String accountNumber, String email, boolean isPrivate) {
            // The method name labels the command, and the strategy class decides how it is kept in
            // the queue.
            super("openAccountChoosingScreen", AddToEndStrategy.class);
            this.accountNumber = accountNumber;
            this.email = email;
            this.isPrivate = isPrivate;
        }

        /**
         * Re-issues the call and records the command in the view's state, matching what the
         * delivering method does for a live view.
         */
        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openAccountChoosingScreen(accountNumber, email, isPrivate);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the logged-in and the requested account number and email, in parameter order.
     */
    public class OpenBusinessAccountChoosingScreenCommand extends ViewCommand<BusinessPasswordResetView> {
        public final String loggedInAccountNumber;
        public final String loggedInEmail;
        public final String requestingAccountNumber;
        public final String requestingEmail;

        OpenBusinessAccountChoosingScreenCommand(String loggedInAccountNumber, String loggedInEmail, String requestingAccountNumber, String requestingEmail) {
            super("openBusinessAccountChoosingScreen", AddToEndStrategy.class);
            this.loggedInAccountNumber = loggedInAccountNumber;
            this.loggedInEmail = loggedInEmail;
            this.requestingAccountNumber = requestingAccountNumber;
            this.requestingEmail = requestingEmail;
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openBusinessAccountChoosingScreen(loggedInAccountNumber, loggedInEmail, requestingAccountNumber, requestingEmail);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the logged-in email and the requested email for replay.
     */
    public class OpenPrivateAccountChoosingScreenCommand extends ViewCommand<BusinessPasswordResetView> {
        public final String loggedInEmail;
        public final String requestingEmail;

        OpenPrivateAccountChoosingScreenCommand(String loggedInEmail, String requestingEmail) {
            super("openPrivateAccountChoosingScreen", AddToEndStrategy.class);
            this.loggedInEmail = loggedInEmail;
            this.requestingEmail = requestingEmail;
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openPrivateAccountChoosingScreen(loggedInEmail, requestingEmail);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Has no fields; replay simply opens the pickup screen again.
     */
    public class OpenPickupScreenCommand extends ViewCommand<BusinessPasswordResetView> {
        OpenPickupScreenCommand() {
            super("openPickupScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openPickupScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Has no fields; replay opens the edit-profile screen again.
     */
    public class OpenEditProfileScreenCommand extends ViewCommand<BusinessPasswordResetView> {
        OpenEditProfileScreenCommand() {
            super("openEditProfileScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openEditProfileScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Keeps the private flag with the account number and email so replay opens the same login
     * variant.
     */
    public class OpenLoginScreenCommand extends ViewCommand<BusinessPasswordResetView> {
        public final boolean isPrivate;
        public final String accountNumber;
        public final String email;

        OpenLoginScreenCommand(boolean isPrivate, String accountNumber, String email) {
            super("openLoginScreen", AddToEndStrategy.class);
            this.isPrivate = isPrivate;
            this.accountNumber = accountNumber;
            this.email = email;
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openLoginScreen(isPrivate, accountNumber, email);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replay hides the keyboard again.
     */
    public class HideKeyboardCommand extends ViewCommand<BusinessPasswordResetView> {
        HideKeyboardCommand() {
            super("hideKeyboard", AddToEndStrategy.class);
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.hideKeyboard();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replay opens the hamburger menu again.
     */
    public class OpenHamburgerMenuCommand extends ViewCommand<BusinessPasswordResetView> {
        OpenHamburgerMenuCommand() {
            super("openHamburgerMenu", AddToEndStrategy.class);
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openHamburgerMenu();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replay opens the password screen again.
     */
    public class OpenPasswordScreenCommand extends ViewCommand<BusinessPasswordResetView> {
        OpenPasswordScreenCommand() {
            super("openPasswordScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.openPasswordScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replay shows progress. It is usually followed in the queue by a hide command.
     */
    public class ShowProgressCommand extends ViewCommand<BusinessPasswordResetView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replay hides progress, undoing an earlier show that was replayed before it.
     */
    public class HideProgressCommand extends ViewCommand<BusinessPasswordResetView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Keeps the exception itself, not a message, so the view gets the same object on replay.
     */
    public class ShowErrorCommand extends ViewCommand<BusinessPasswordResetView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(BusinessPasswordResetView mvpView) {
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

}
