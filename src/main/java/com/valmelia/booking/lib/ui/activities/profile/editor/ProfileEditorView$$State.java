/*
 * Records every call the presenter makes on ProfileEditorView as a command object, hands it to
 * each attached view, and replays the recorded commands to a view that attaches later. Each
 * interface method follows the same order: build the command with its argument, pass it to
 * mViewCommands.beforeApply, stop if no view is attached, otherwise mark it in each view's current
 * state and call the view, then call afterApply. Every command uses AddToEndStrategy, which in
 * Moxy appends it to the queue, so a view that attaches later receives the whole call history in
 * its original order, including one-shot actions.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.CountryCode;

import java.util.Set;

public class ProfileEditorView$$State extends MvpViewState<ProfileEditorView> implements ProfileEditorView {

    /**
     * The shared queue of recorded commands; beforeApply and afterApply update it according to
     * each command's strategy, and restoreState reads it through reapply.
     */
    private ViewCommands<ProfileEditorView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(ProfileEditorView view, Set<ViewCommand<ProfileEditorView>> currentState) {
        // With nothing recorded there is nothing to replay.
        if (mViewCommands.isEmpty()) {
            return;
        }
        // Replays the queue to the attaching view; currentState holds the commands that view has
        // already received, and reapply leaves those out.
        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void showProfileAccountName(String accountName) {
        ShowProfileAccountNameCommand command = new ShowProfileAccountNameCommand(accountName);
        // Queued before the attached-view check, so the call is kept even when no view is
        // attached.
        mViewCommands.beforeApply(command);

        // With no view attached, the method returns before afterApply and the command waits in the
        // queue for restoreState.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        // Each attached view gets the same command instance.
        for (ProfileEditorView view : mViews) {
            // Marking the command in the view's current state before calling the view stops a
            // later reapply from sending it to that view twice.
            getCurrentState(view).add(command);
            view.showProfileAccountName(accountName);
        }

        // Lets the strategy act once all attached views have the command.
        mViewCommands.afterApply(command);
    }

    @Override
    public void setProfileAccountNameEnabled(boolean enabled) {
        // The presenter sends false here, so a replay keeps the account name locked.
        SetProfileAccountNameEnabledCommand command = new SetProfileAccountNameEnabledCommand(enabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.setProfileAccountNameEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setProfileAccountNameVisible(boolean visible) {
        // Carries the isBusiness flag of the loaded user, so a replay restores the same
        // visibility.
        SetProfileAccountNameVisibleCommand command = new SetProfileAccountNameVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.setProfileAccountNameVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProfileMail(String email) {
        // Receives the e-mail from the loaded user details, recorded as it was at call time.
        ShowProfileMailCommand command = new ShowProfileMailCommand(email);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showProfileMail(email);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setProfileMailEnabled(boolean enabled) {
        // Sent with false right after showProfileMail, and replayed in that same order.
        SetProfileMailEnabledCommand command = new SetProfileMailEnabledCommand(enabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.setProfileMailEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProfileName(String name) {
        // Carries the stored name; a name typed later in the view is not recorded here.
        ShowProfileNameCommand command = new ShowProfileNameCommand(name);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showProfileName(name);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProfileCountryCode(CountryCode countryCode) {
        // The code may be null when the user has no stored phone and has picked no country; the
        // null is recorded and replayed like any other value.
        ShowProfileCountryCodeCommand command = new ShowProfileCountryCodeCommand(countryCode);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showProfileCountryCode(countryCode);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProfilePhone(String phone) {
        // The phone may be the parsed local part, a raw stored value, or null after a country
        // change; each call is queued, so a replay runs them in order and the view ends on the
        // latest one.
        ShowProfilePhoneCommand command = new ShowProfilePhoneCommand(phone);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showProfilePhone(phone);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showCountryCodeSelector(CountryCode countryCode) {
        // Carries the presenter's current code, which may be null.
        ShowCountryCodeSelectorCommand command = new ShowCountryCodeSelectorCommand(countryCode);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showCountryCodeSelector(countryCode);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showNewPasswordEditor() {
        // Has no argument to capture, so every instance replays the same call.
        ShowNewPasswordEditorCommand command = new ShowNewPasswordEditorCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showNewPasswordEditor();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showErrorMessage(String message) {
        // The message is an already resolved string, so a replay shows the same text.
        ShowErrorMessageCommand command = new ShowErrorMessageCommand(message);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showErrorMessage(message);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showNameError(boolean error) {
        // Sent on every save click together with showPhoneError, so the queue gains both entries
        // each time.
        ShowNameErrorCommand command = new ShowNameErrorCommand(error);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showNameError(error);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showPhoneError(boolean error) {
        // Its flag is true only when the name passed and the phone did not.
        ShowPhoneErrorCommand command = new ShowPhoneErrorCommand(error);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showPhoneError(error);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void profileUpdated() {
        // Sent only after a successful save; like every command here, a view attached later
        // receives it again on restore.
        ProfileUpdatedCommand command = new ProfileUpdatedCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.profileUpdated();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideError() {
        // Sent first on every save click, before any new error is shown.
        HideErrorCommand command = new HideErrorCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.hideError();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setPhoneFocused() {
        // Comes from the timer in onCountrySelected, after the country and phone commands have
        // been queued.
        SetPhoneFocusedCommand command = new SetPhoneFocusedCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.setPhoneFocused();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        // Triggered by doOnSubscribe when the save request is subscribed.
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // Sent from both the success and the failure callback of the save.
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showError(BookingException e) {
        // The command holds the exception by reference, so a replay shows that same instance.
        ShowErrorCommand command = new ShowErrorCommand(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ProfileEditorView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Like every command here, this is an inner class so that apply can reach the enclosing
     * state's getCurrentState.
     */
    public class ShowErrorCommand extends ViewCommand<ProfileEditorView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            // The tag names the view method, and the strategy class decides how beforeApply and
            // afterApply treat the command in the queue.
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            // Calls the view first, then records the command as applied to that view so later
            // replays skip it.
            mvpView.showError(e);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds no data; a replay only hides the indicator again.
     */
    public class HideProgressCommand extends ViewCommand<ProfileEditorView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<ProfileEditorView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replayed on restore like the rest, so a newly attached view also moves focus to the phone
     * field.
     */
    public class SetPhoneFocusedCommand extends ViewCommand<ProfileEditorView> {
        SetPhoneFocusedCommand() {
            super("setPhoneFocused", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.setPhoneFocused();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries no message; a replay just clears whatever error the view shows.
     */
    public class HideErrorCommand extends ViewCommand<ProfileEditorView> {
        HideErrorCommand() {
            super("hideError", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.hideError();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * A view attached after a successful save receives this again during restoreState.
     */
    public class ProfileUpdatedCommand extends ViewCommand<ProfileEditorView> {
        ProfileUpdatedCommand() {
            super("profileUpdated", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.profileUpdated();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPhoneErrorCommand extends ViewCommand<ProfileEditorView> {
        /**
         * Final, so the flag replayed is the one passed at call time.
         */
        public final boolean error;

        ShowPhoneErrorCommand(boolean error) {
            super("showPhoneError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showPhoneError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowNameErrorCommand extends ViewCommand<ProfileEditorView> {
        /**
         * Set to the negation of the name check at the moment of the save click.
         */
        public final boolean error;

        ShowNameErrorCommand(boolean error) {
            super("showNameError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showNameError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowErrorMessageCommand extends ViewCommand<ProfileEditorView> {
        /**
         * Despite its name, this field holds the message text passed to showErrorMessage.
         */
        public final String error;

        ShowErrorMessageCommand(String error) {
            super("showErrorMessage", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showErrorMessage(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowNewPasswordEditorCommand extends ViewCommand<ProfileEditorView> {
        ShowNewPasswordEditorCommand() {
            super("showNewPasswordEditor", AddToEndStrategy.class);
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showNewPasswordEditor();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowCountryCodeSelectorCommand extends ViewCommand<ProfileEditorView> {
        /**
         * May be null, and is passed through to the view unchanged.
         */
        public final CountryCode countryCode;

        ShowCountryCodeSelectorCommand(CountryCode countryCode) {
            super("showCountryCodeSelector", AddToEndStrategy.class);
            this.countryCode = countryCode;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showCountryCodeSelector(countryCode);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProfilePhoneCommand extends ViewCommand<ProfileEditorView> {
        /**
         * May be null; it is replayed as null rather than skipped.
         */
        public final String phone;

        ShowProfilePhoneCommand(String phone) {
            super("showProfilePhone", AddToEndStrategy.class);
            this.phone = phone;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showProfilePhone(phone);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProfileCountryCodeCommand extends ViewCommand<ProfileEditorView> {
        /**
         * Holds the same instance the presenter stored in its countryCode field at call time.
         */
        public final CountryCode countryCode;

        ShowProfileCountryCodeCommand(CountryCode countryCode) {
            super("showProfileCountryCode", AddToEndStrategy.class);
            this.countryCode = countryCode;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showProfileCountryCode(countryCode);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProfileNameCommand extends ViewCommand<ProfileEditorView> {
        /**
         * Captured at call time, so edits to the user details made later do not change what is
         * replayed.
         */
        public final String name;

        ShowProfileNameCommand(String name) {
            super("showProfileName", AddToEndStrategy.class);
            this.name = name;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showProfileName(name);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetProfileMailEnabledCommand extends ViewCommand<ProfileEditorView> {
        /**
         * The presenter only ever records false here.
         */
        public final boolean enabled;

        SetProfileMailEnabledCommand(boolean enabled) {
            super("setProfileMailEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.setProfileMailEnabled(enabled);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProfileMailCommand extends ViewCommand<ProfileEditorView> {
        /**
         * Replays the e-mail value as it was when the user details were loaded.
         */
        public final String email;

        ShowProfileMailCommand(String email) {
            super("showProfileMail", AddToEndStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.showProfileMail(email);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetProfileAccountNameVisibleCommand extends ViewCommand<ProfileEditorView> {
        /**
         * Mirrors the business flag of the user whose details were shown.
         */
        public final boolean visible;

        SetProfileAccountNameVisibleCommand(boolean visible) {
            super("setProfileAccountNameVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.setProfileAccountNameVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetProfileAccountNameEnabledCommand extends ViewCommand<ProfileEditorView> {
        /**
         * The presenter only ever records false here as well.
         */
        public final boolean enabled;

        SetProfileAccountNameEnabledCommand(boolean enabled) {
            super("setProfileAccountNameEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            mvpView.setProfileAccountNameEnabled(enabled);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProfileAccountNameCommand extends ViewCommand<ProfileEditorView> {
        /**
         * The account name as delivered with the user details; it may be absent for private users,
         * whose row is hidden anyway.
         */
        public final String accountName;

        ShowProfileAccountNameCommand(String accountName) {
            super("showProfileAccountName", AddToEndStrategy.class);
            this.accountName = accountName;
        }

        @Override
        public void apply(ProfileEditorView mvpView) {
            // Applying the command also records it, matching what the interface method does for
            // views that were attached at call time.
            mvpView.showProfileAccountName(accountName);
            getCurrentState(mvpView).add(this);
        }
    }
}
