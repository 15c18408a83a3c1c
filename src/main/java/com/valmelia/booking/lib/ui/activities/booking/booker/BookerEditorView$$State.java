/*
 * Records every call a presenter makes on the booker editor view and forwards it to each attached
 * view, so a view that attaches later can be brought up to date. Each interface method wraps its
 * argument in a matching command object and hands it to the shared command queue. Then, if views
 * are attached, it marks the command as seen by each view and calls the same method on it. The
 * nested command classes each hold the captured argument, if any, and pass it back to a view
 * through apply. restoreState is the replay entry point: it gives the queue a view and the set of
 * commands that view already holds.
 */
package com.valmelia.booking.lib.ui.activities.booking.booker;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.Passenger;

import java.util.Iterator;
import java.util.Set;

/**
 * Implements the view interface itself, so a presenter can call it exactly like a real view; every
 * call goes through the queue here instead of straight to a screen.
 */
public class BookerEditorView$$State extends MvpViewState<BookerEditorView> implements BookerEditorView {


    /**
     * One queue per state object, written by every wrapper method and read by restoreState;
     * commands enter it in call order, and since all of them use AddToEndStrategy each call adds
     * one more entry.
     */
    private ViewCommands<BookerEditorView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(BookerEditorView view, Set<ViewCommand<BookerEditorView>> currentState) {
        // With nothing queued there is nothing to replay, so the view keeps whatever it shows and
        // its current-state set is left untouched.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Passes the view's current-state set so the queue can skip commands this view has already
        // received; each command's apply adds itself to that set, as the live wrappers below do.
        mViewCommands.reapply(view, currentState);
    }

    /**
     * Every wrapper below follows this same pattern; only the command class and the forwarded
     * method change.
     */
    @Override
    public void showPassengerName(String name) {
        // The command captures the argument now, so a view that attaches later receives this exact
        // name on replay.
        BookerEditorView$$State.ShowPassengerNameCommand command = new BookerEditorView$$State.ShowPassengerNameCommand(name);
        // Queuing happens before the attached-view check, so a call made while no view is attached
        // is still stored and can reach a view later through restoreState.
        this.mViewCommands.beforeApply(command);
        // mViews belongs to the base state class; when it is null or empty, the loop and
        // afterApply are both skipped and the command only waits in the queue.
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                // The command is recorded as seen by this view before the call, so if this same
                // view is later passed to restoreState the queue can tell it already has this
                // name.
                this.getCurrentState(view).add(command);
                view.showPassengerName(name);
            }

            // Runs once after every attached view has received the call, letting the queue's
            // strategy finish its handling of this command.
            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showPassengerCountryCode(CountryCode countryCode) {
        // The CountryCode object is stored by reference, so a later replay shows that object as it
        // is at replay time.
        BookerEditorView$$State.ShowPassengerCountryCodeCommand command = new BookerEditorView$$State.ShowPassengerCountryCodeCommand(countryCode);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showPassengerCountryCode(countryCode);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showPassengerPhone(String phone) {
        BookerEditorView$$State.ShowPassengerPhoneCommand command = new BookerEditorView$$State.ShowPassengerPhoneCommand(phone);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showPassengerPhone(phone);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showPassengerPassport(String passport) {
        BookerEditorView$$State.ShowPassengerPassportCommand command = new BookerEditorView$$State.ShowPassengerPassportCommand(passport);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showPassengerPassport(passport);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showPassengerMail(String mail) {
        BookerEditorView$$State.ShowPassengerMailCommand command = new BookerEditorView$$State.ShowPassengerMailCommand(mail);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showPassengerMail(mail);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Each call is queued separately, so calling with false and then true replays both in that
     * order and a reattached view ends with the passport visible.
     */
    @Override
    public void setPassportVisible(boolean visible) {
        BookerEditorView$$State.SetPassportVisibleCommand command = new BookerEditorView$$State.SetPassportVisibleCommand(visible);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.setPassportVisible(visible);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Queued like the field updates, so a view restored from this state also gets
     * openCountryCodeSelector again with the stored country code.
     */
    @Override
    public void openCountryCodeSelector(CountryCode countryCode) {
        BookerEditorView$$State.OpenCountryCodeSelectorCommand command = new BookerEditorView$$State.OpenCountryCodeSelectorCommand(countryCode);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.openCountryCodeSelector(countryCode);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Queued like every other call, so any view restored from this state receives complete with
     * the same Passenger, after the field updates that came before it.
     */
    @Override
    public void complete(Passenger newPassenger) {
        BookerEditorView$$State.CompleteCommand command = new BookerEditorView$$State.CompleteCommand(newPassenger);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.complete(newPassenger);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Messages accumulate in the queue; three calls here mean three showErrorMessage calls on a
     * view that is restored later.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        BookerEditorView$$State.ShowErrorMessageCommand command = new BookerEditorView$$State.ShowErrorMessageCommand(errorMessage);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showErrorMessage(errorMessage);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * For example, showPhoneError(true) followed by showPhoneError(false) leaves two commands
     * queued; replay applies them in that order, so the view ends with no phone error shown.
     */
    @Override
    public void showPhoneError(boolean mShowError) {
        BookerEditorView$$State.ShowPhoneErrorCommand command = new BookerEditorView$$State.ShowPhoneErrorCommand(mShowError);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showPhoneError(mShowError);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showMailError(boolean mShowError) {
        BookerEditorView$$State.ShowMailErrorCommand command = new BookerEditorView$$State.ShowMailErrorCommand(mShowError);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showMailError(mShowError);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showNameError(boolean mShowError) {
        BookerEditorView$$State.ShowNameErrorCommand command = new BookerEditorView$$State.ShowNameErrorCommand(mShowError);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showNameError(mShowError);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    @Override
    public void showPassportError(boolean mShowError) {
        BookerEditorView$$State.ShowPassportErrorCommand command = new BookerEditorView$$State.ShowPassportErrorCommand(mShowError);
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.showPassportError(mShowError);
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * Takes no argument, so its command carries no field; it is still queued once per call and
     * replayed like the others.
     */
    @Override
    public void setPhoneFocused() {
        BookerEditorView$$State.SetPhoneFocusedCommand command = new BookerEditorView$$State.SetPhoneFocusedCommand();
        this.mViewCommands.beforeApply(command);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<BookerEditorView> iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                BookerEditorView view = iterator.next();
                this.getCurrentState(view).add(command);
                view.setPhoneFocused();
            }

            this.mViewCommands.afterApply(command);
        }
    }

    /**
     * The command classes are inner, not static, so apply can reach the enclosing state's
     * getCurrentState; each passes its method name and AddToEndStrategy to ViewCommand.
     */
    public class SetPhoneFocusedCommand extends ViewCommand<BookerEditorView> {
        SetPhoneFocusedCommand() {
            super("setPhoneFocused", AddToEndStrategy.class);
        }

        /**
         * apply is what the queue calls on replay; it forwards to the view and then records itself
         * in that view's current-state set.
         */
        @Override
        public void apply(BookerEditorView view) {
            view.setPhoneFocused();
            getCurrentState(view).add(this);
        }
    }

    public class ShowPassportErrorCommand extends ViewCommand<BookerEditorView> {
        public final boolean error;

        ShowPassportErrorCommand(boolean error) {
            super("showPassportError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showPassportError(error);
            // Recording comes after the call, so the view is only marked as having this command
            // once the call on it has returned.
            getCurrentState(view).add(this);
        }
    }

    public class ShowNameErrorCommand extends ViewCommand<BookerEditorView> {
        public final boolean error;

        ShowNameErrorCommand(boolean error) {
            super("showNameError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showNameError(error);
            getCurrentState(view).add(this);
        }
    }

    public class ShowMailErrorCommand extends ViewCommand<BookerEditorView> {
        public final boolean error;

        ShowMailErrorCommand(boolean error) {
            super("showMailError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showMailError(error);
            getCurrentState(view).add(this);
        }
    }

    public class ShowPhoneErrorCommand extends ViewCommand<BookerEditorView> {
        public final boolean error;

        ShowPhoneErrorCommand(boolean error) {
            super("showPhoneError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showPhoneError(error);
            getCurrentState(view).add(this);
        }
    }

    public class ShowErrorMessageCommand extends ViewCommand<BookerEditorView> {
        /**
         * Stores the message string as passed; a null message is stored and forwarded as null.
         */
        public final String message;

        ShowErrorMessageCommand(String message) {
            super("showErrorMessage", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showErrorMessage(message);
            getCurrentState(view).add(this);
        }
    }

    public class CompleteCommand extends ViewCommand<BookerEditorView> {
        /**
         * Holds the Passenger reference given to complete; assignment does not copy it, so replay
         * passes the same instance.
         */
        public final Passenger passenger;

        CompleteCommand(Passenger passenger) {
            super("complete", AddToEndStrategy.class);
            this.passenger = passenger;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.complete(passenger);
            getCurrentState(view).add(this);
        }
    }

    public class OpenCountryCodeSelectorCommand extends ViewCommand<BookerEditorView> {
        public final CountryCode countryCode;

        OpenCountryCodeSelectorCommand(CountryCode countryCode) {
            super("openCountryCodeSelector", AddToEndStrategy.class);
            this.countryCode = countryCode;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.openCountryCodeSelector(countryCode);
            getCurrentState(view).add(this);
        }
    }

    public class SetPassportVisibleCommand extends ViewCommand<BookerEditorView> {
        /**
         * Holds the flag given to setPassportVisible, passed to the view unchanged on every
         * replay.
         */
        public final boolean visible;

        SetPassportVisibleCommand(boolean visible) {
            super("setPassportVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.setPassportVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    public class ShowPassengerMailCommand extends ViewCommand<BookerEditorView> {
        public final String mail;

        ShowPassengerMailCommand(String mail) {
            super("showPassengerMail", AddToEndStrategy.class);
            this.mail = mail;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showPassengerMail(mail);
            getCurrentState(view).add(this);
        }
    }

    public class ShowPassengerPassportCommand extends ViewCommand<BookerEditorView> {
        public final String passport;

        ShowPassengerPassportCommand(String passport) {
            super("showPassengerPassport", AddToEndStrategy.class);
            this.passport = passport;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showPassengerPassport(passport);
            getCurrentState(view).add(this);
        }
    }

    public class ShowPassengerPhoneCommand extends ViewCommand<BookerEditorView> {
        public final String phone;

        ShowPassengerPhoneCommand(String phone) {
            super("showPassengerPhone", AddToEndStrategy.class);
            this.phone = phone;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showPassengerPhone(phone);
            getCurrentState(view).add(this);
        }
    }

    public class ShowPassengerCountryCodeCommand extends ViewCommand<BookerEditorView> {
        /**
         * Stores the CountryCode reference given to showPassengerCountryCode; replay sends that
         * same object.
         */
        public final CountryCode countryCode;

        ShowPassengerCountryCodeCommand(CountryCode countryCode) {
            super("showPassengerCountryCode", AddToEndStrategy.class);
            this.countryCode = countryCode;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showPassengerCountryCode(countryCode);
            getCurrentState(view).add(this);
        }
    }

    /**
     * Replay order comes from the queue, not from the order these classes are declared in, so
     * moving or adding a class here does not change it.
     */
    public class ShowPassengerNameCommand extends ViewCommand<BookerEditorView> {
        public final String name;

        ShowPassengerNameCommand(String name) {
            super("showPassengerName", AddToEndStrategy.class);
            this.name = name;
        }

        @Override
        public void apply(BookerEditorView view) {
            view.showPassengerName(name);
            getCurrentState(view).add(this);
        }
    }
}
