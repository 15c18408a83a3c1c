/*
 * Records every RegistrationView call as a command object so that it can be sent to the views
 * attached now and replayed to views attached later. Each interface method builds its command and
 * hands it to mViewCommands.beforeApply. It then calls the same method on every attached view,
 * marking the command in that view's current-state set, and finally calls afterApply. The strategy
 * class passed to each command's constructor decides how the queue keeps or drops that command.
 * restoreState later replays the queue to a view, and each command's apply marks itself in that
 * view's set just as the forwarding loops do.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;

import java.util.Set;

public class RegistrationView$$State extends MvpViewState<RegistrationView> implements RegistrationView {
    /**
     * Queue of commands shared by every forwarding method and by restoreState; it outlives any
     * single view, which is what lets a view that attaches after a call still receive it.
     */
    private ViewCommands<RegistrationView> mViewCommands = new ViewCommands<RegistrationView>();

    /**
     * Replays the queued commands to a view that is attaching; the set passed in holds the
     * commands that view has already received, as recorded through getCurrentState in the
     * forwarding loops and in each apply.
     */
    @Override
    public void restoreState(RegistrationView view, Set<ViewCommand<RegistrationView>> currentState) {
        // An empty queue means no command is waiting, so there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    /**
     * Uses OneExecutionStateStrategy, so the command is meant to reach a view once rather than be
     * replayed on every restore.
     */
    @Override
    public void nextPage() {
        NextPageCommand nextPageCommand = new NextPageCommand();
        // beforeApply runs before any view is touched, so the command is queued even when no view
        // is attached.
        mViewCommands.beforeApply(nextPageCommand);

        // With no attached view the method returns before afterApply, so the command stays in the
        // queue as beforeApply left it and restoreState delivers it once a view attaches.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            // Marking the command before calling the view records it as received by this view, so
            // a later restoreState for the same view does not repeat it.
            getCurrentState(registrationView).add(nextPageCommand);
            registrationView.nextPage();
        }

        // afterApply runs only after the command has gone to at least one view, which lets its
        // strategy act on the queue after delivery.
        mViewCommands.afterApply(nextPageCommand);
    }

    @Override
    public void openPickupScreen() {
        OpenPickupScreenCommand openPickupScreenCommand = new OpenPickupScreenCommand();
        mViewCommands.beforeApply(openPickupScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(openPickupScreenCommand);
            registrationView.openPickupScreen();
        }

        mViewCommands.afterApply(openPickupScreenCommand);
    }

    @Override
    public void hideError() {
        HideErrorCommand hideErrorCommand = new HideErrorCommand();
        mViewCommands.beforeApply(hideErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(hideErrorCommand);
            registrationView.hideError();
        }

        mViewCommands.afterApply(hideErrorCommand);
    }

    /**
     * The flag is stored in the command so that a replay passes the same value; with
     * AddToEndStrategy every call is queued, so a replay runs the true and false calls in the
     * order they were made.
     */
    @Override
    public void setLeftButtonVisible(boolean visible) {
        SetLeftButtonVisibleCommand setLeftButtonVisibleCommand = new SetLeftButtonVisibleCommand(visible);
        mViewCommands.beforeApply(setLeftButtonVisibleCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(setLeftButtonVisibleCommand);
            registrationView.setLeftButtonVisible(visible);
        }

        mViewCommands.afterApply(setLeftButtonVisibleCommand);
    }

    /**
     * Uses the same one-time strategy as nextPage, so page moves already delivered are not re-run
     * when a view reattaches.
     */
    @Override
    public void previousPage() {
        PreviousPageCommand previousPageCommand = new PreviousPageCommand();
        mViewCommands.beforeApply(previousPageCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(previousPageCommand);
            registrationView.previousPage();
        }

        mViewCommands.afterApply(previousPageCommand);
    }

    @Override
    public void hideBackArrow() {
        HideBackArrowCommand hideBackArrowCommand = new HideBackArrowCommand();
        mViewCommands.beforeApply(hideBackArrowCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(hideBackArrowCommand);
            registrationView.hideBackArrow();
        }

        mViewCommands.afterApply(hideBackArrowCommand);
    }

    @Override
    public void openSuggestCreditCardScreen() {
        OpenSuggestCreditCardScreenCommand openSuggestCreditCardScreenCommand = new OpenSuggestCreditCardScreenCommand();
        mViewCommands.beforeApply(openSuggestCreditCardScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(openSuggestCreditCardScreenCommand);
            registrationView.openSuggestCreditCardScreen();
        }

        mViewCommands.afterApply(openSuggestCreditCardScreenCommand);
    }

    @Override
    public void readDefaultEmail() {
        ReadDefaultEmailCommand readDefaultEmailCommand = new ReadDefaultEmailCommand();
        mViewCommands.beforeApply(readDefaultEmailCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(readDefaultEmailCommand);
            registrationView.readDefaultEmail();
        }

        mViewCommands.afterApply(readDefaultEmailCommand);
    }

    @Override
    public void readDefaultPhone() {
        ReadDefaultPhoneCommand readDefaultPhoneCommand = new ReadDefaultPhoneCommand();
        mViewCommands.beforeApply(readDefaultPhoneCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(readDefaultPhoneCommand);
            registrationView.readDefaultPhone();
        }

        mViewCommands.afterApply(readDefaultPhoneCommand);
    }

    /**
     * The email is captured in the command for replay, and queue handling comes from
     * ExecuteAndClearStateStrategy in the app's mvpbase package rather than from one of the
     * library strategies used by most other methods here.
     */
    @Override
    public void openAccountActivationScreen(String email) {
        OpenAccountActivationScreenCommand openAccountActivationScreenCommand = new OpenAccountActivationScreenCommand(email);
        mViewCommands.beforeApply(openAccountActivationScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(openAccountActivationScreenCommand);
            registrationView.openAccountActivationScreen(email);
        }

        mViewCommands.afterApply(openAccountActivationScreenCommand);
    }

    /**
     * AddToEndStrategy keeps this command queued, so a view restored after this call gets
     * registerSmsReceiver called on it again.
     */
    @Override
    public void registerSmsReceiver() {
        RegisterSmsReceiverCommand registerSmsReceiverCommand = new RegisterSmsReceiverCommand();
        mViewCommands.beforeApply(registerSmsReceiverCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(registerSmsReceiverCommand);
            registrationView.registerSmsReceiver();
        }

        mViewCommands.afterApply(registerSmsReceiverCommand);
    }

    /**
     * The exception and the title are both captured, so a replay passes the same arguments;
     * AddToEndStrategy queues every call, so each modal error raised is replayed in order.
     */
    @Override
    public void showModalError(BookingException exception, String title) {
        ShowModalErrorCommand showModalErrorCommand = new ShowModalErrorCommand(exception, title);
        mViewCommands.beforeApply(showModalErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(showModalErrorCommand);
            registrationView.showModalError(exception, title);
        }

        mViewCommands.afterApply(showModalErrorCommand);
    }

    /**
     * All five strings go into one command, so a replay passes exactly the values of this call;
     * like openAccountActivationScreen, it uses ExecuteAndClearStateStrategy.
     */
    @Override
    public void updateInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        UpdateInfoCommand updateInfoCommand = new UpdateInfoCommand(accountNumber, accountName, contactName, email, phone);
        mViewCommands.beforeApply(updateInfoCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(updateInfoCommand);
            registrationView.updateInfo(accountNumber, accountName, contactName, email, phone);
        }

        mViewCommands.afterApply(updateInfoCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(showProgressCommand);
            registrationView.showProgress();
        }

        mViewCommands.afterApply(showProgressCommand);
    }

    /**
     * showProgress and hideProgress both use AddToEndStrategy, so paired calls are replayed in
     * their original order; a view restored after both calls ends with hideProgress applied last.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(hideProgressCommand);
            registrationView.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * The exception is held by the command and passed again on every replay.
     */
    @Override
    public void showError(BookingException exception) {
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(exception);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (RegistrationView registrationView : mViews) {
            getCurrentState(registrationView).add(showErrorCommand);
            registrationView.showError(exception);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * Each command class below holds one call's arguments as final fields and names the method and
     * strategy in its constructor. Its apply reruns the call on a view and marks the command as
     * received, matching the forwarding loops above.
     */
    public class ShowErrorCommand extends ViewCommand<RegistrationView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // The first argument is the tag the command is known by in the queue, and it matches
            // the interface method name.
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showError(e);

            // Recording in apply matters on replay: without it, restoreState would hand this same
            // command to the view again on its next restore.
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<RegistrationView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.hideProgress();

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<RegistrationView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showProgress();

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * No field is checked, so null values are stored and passed back to the view as given.
     */
    public class UpdateInfoCommand extends ViewCommand<RegistrationView> {
        public final String accountNumber;
        public final String accountName;
        public final String contactName;
        public final String email;
        public final String phone;

        UpdateInfoCommand(String accountNumber, String accountName, String contactName, String email, String phone) {
            super("updateInfo", ExecuteAndClearStateStrategy.class);
            this.accountNumber = accountNumber;
            this.accountName = accountName;
            this.contactName = contactName;
            this.email = email;
            this.phone = phone;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.updateInfo(accountNumber, accountName, contactName, email, phone);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowModalErrorCommand extends ViewCommand<RegistrationView> {
        public final BookingException exception;
        public final String title;

        ShowModalErrorCommand(BookingException exception, String title) {
            super("showModalError", AddToEndStrategy.class);
            this.exception = exception;
            this.title = title;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showModalError(exception, title);

            getCurrentState(mvpView).add(this);
        }
    }

    public class RegisterSmsReceiverCommand extends ViewCommand<RegistrationView> {
        RegisterSmsReceiverCommand() {
            super("registerSmsReceiver", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.registerSmsReceiver();

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Only the email is needed to repeat the call.
     */
    public class OpenAccountActivationScreenCommand extends ViewCommand<RegistrationView> {
        public final String email;

        OpenAccountActivationScreenCommand(String email) {
            super("openAccountActivationScreen", ExecuteAndClearStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.openAccountActivationScreen(email);

            getCurrentState(mvpView).add(this);
        }
    }

    public class ReadDefaultPhoneCommand extends ViewCommand<RegistrationView> {
        ReadDefaultPhoneCommand() {
            super("readDefaultPhone", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.readDefaultPhone();

            getCurrentState(mvpView).add(this);
        }
    }

    public class ReadDefaultEmailCommand extends ViewCommand<RegistrationView> {
        ReadDefaultEmailCommand() {
            super("readDefaultEmail", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.readDefaultEmail();

            getCurrentState(mvpView).add(this);
        }
    }

    public class OpenSuggestCreditCardScreenCommand extends ViewCommand<RegistrationView> {
        OpenSuggestCreditCardScreenCommand() {
            super("openSuggestCreditCardScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.openSuggestCreditCardScreen();

            getCurrentState(mvpView).add(this);
        }
    }

    public class HideBackArrowCommand extends ViewCommand<RegistrationView> {
        HideBackArrowCommand() {
            super("hideBackArrow", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.hideBackArrow();

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The OneExecutionStateStrategy here matches the annotation on previousPage in
     * RegistrationView.
     */
    public class PreviousPageCommand extends ViewCommand<RegistrationView> {
        PreviousPageCommand() {
            super("previousPage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.previousPage();

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Each instance holds one call's value, so two calls produce two separate commands in the
     * queue.
     */
    public class SetLeftButtonVisibleCommand extends ViewCommand<RegistrationView> {
        public final boolean visible;

        SetLeftButtonVisibleCommand(boolean visible) {
            super("setLeftButtonVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.setLeftButtonVisible(visible);

            getCurrentState(mvpView).add(this);
        }
    }

    public class HideErrorCommand extends ViewCommand<RegistrationView> {
        HideErrorCommand() {
            super("hideError", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.hideError();

            getCurrentState(mvpView).add(this);
        }
    }

    public class OpenPickupScreenCommand extends ViewCommand<RegistrationView> {
        OpenPickupScreenCommand() {
            super("openPickupScreen", AddToEndStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.openPickupScreen();

            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Its strategy matches the OneExecutionStateStrategy annotation on nextPage in
     * RegistrationView, so a page move already delivered is not replayed to a reattached view.
     */
    public class NextPageCommand extends ViewCommand<RegistrationView> {
        NextPageCommand() {
            super("nextPage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.nextPage();

            getCurrentState(mvpView).add(this);
        }
    }
}
