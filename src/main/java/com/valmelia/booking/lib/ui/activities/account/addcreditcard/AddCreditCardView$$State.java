/*
 * Records every call made on the add-credit-card view as a command object and forwards it to
 * whichever views are attached, so that a view attached later can be brought up to date by
 * replaying the recorded commands. Each interface method builds one command holding its arguments
 * and hands it to the shared ViewCommands queue before delivery. It then calls the same method on
 * every attached view, noting the command in that view's current-state set, and finally reports
 * completion to the queue. restoreState is the replay path, and the inner command classes repeat
 * the same call-and-record step during that replay.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.CreditCard;

import io.card.payment.CardType;

import java.util.Set;

/**
 * Implements the view interface itself, so a presenter can call it in place of a real view; every
 * method relays to mViews, the set of attached views inherited from MvpViewState.
 */
public class AddCreditCardView$$State extends MvpViewState<AddCreditCardView> implements AddCreditCardView {

    /**
     * Holds the commands registered through beforeApply; it is shared by all methods and by
     * restoreState and is not tied to any one view, so it can hold commands issued while no view
     * is attached.
     */
    private ViewCommands<AddCreditCardView> mViewCommands = new ViewCommands<>();

    @Override
    public void restoreState(AddCreditCardView view, Set<ViewCommand<AddCreditCardView>> currentState) {
        // With nothing recorded there is nothing to replay, so the view is left untouched and
        // reapply is not called.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(view, currentState);
    }

    @Override
    public void setHolderName(String holderName) {
        SetHolderNameCommand setHolderNameCommand = new SetHolderNameCommand(holderName);
        // The command is registered with the queue before the attached-view check, so a name set
        // while no view is attached is still kept for a later restoreState.
        mViewCommands.beforeApply(setHolderNameCommand);

        // mViews may be null or empty when no view is attached; the method then returns after
        // beforeApply and skips afterApply, so the command lives only in the queue until a view is
        // restored.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            // Recording the command in this view's current state before calling it marks it as
            // delivered to that view, so a later replay for the same view can see it already has
            // this command.
            getCurrentState(view).add(setHolderNameCommand);
            view.setHolderName(holderName);
        }

        // afterApply runs once for the whole loop, after every attached view has been updated; the
        // command's strategy decides what the queue does with it at this point.
        mViewCommands.afterApply(setHolderNameCommand);
    }

    @Override
    public void setCCNumber(String ccNumber) {
        // Same record-then-deliver flow as setHolderName; the number string is stored in the
        // command as given, with no formatting or null check here.
        SetCCNumberCommand setCCNumberCommand = new SetCCNumberCommand(ccNumber);
        mViewCommands.beforeApply(setCCNumberCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(setCCNumberCommand);
            view.setCCNumber(ccNumber);
        }

        mViewCommands.afterApply(setCCNumberCommand);
    }

    @Override
    public void setExpiryDate(String expiryDate) {
        // The expiry date string is kept as passed and replayed as-is, so whatever format the
        // caller uses is what a restored view receives.
        SetExpiryDateCommand setExpiryDateCommand = new SetExpiryDateCommand(expiryDate);
        mViewCommands.beforeApply(setExpiryDateCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(setExpiryDateCommand);
            view.setExpiryDate(expiryDate);
        }

        mViewCommands.afterApply(setExpiryDateCommand);
    }

    @Override
    public void setPostcodeVisible(boolean visible) {
        // The flag is captured by value; with AddToEndStrategy two calls, say false then true,
        // become two queued commands, and a replay applies them in that order, leaving the
        // postcode shown.
        SetPostcodeVisibleCommand setPostcodeVisibleCommand = new SetPostcodeVisibleCommand(visible);
        mViewCommands.beforeApply(setPostcodeVisibleCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(setPostcodeVisibleCommand);
            view.setPostcodeVisible(visible);
        }

        mViewCommands.afterApply(setPostcodeVisibleCommand);
    }

    @Override
    public void setBillingAddressVisible(boolean visible) {
        // Same flow as setPostcodeVisible, but with its own command type and tag, so
        // billing-address visibility is queued independently of postcode visibility.
        SetBillingAddressVisibleCommand setBillingAddressVisibleCommand = new SetBillingAddressVisibleCommand(visible);
        mViewCommands.beforeApply(setBillingAddressVisibleCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(setBillingAddressVisibleCommand);
            view.setBillingAddressVisible(visible);
        }

        mViewCommands.afterApply(setBillingAddressVisibleCommand);
    }

    @Override
    public void onCreditCardSaved(CreditCard card) {
        // The command keeps a reference to the saved card object, so replay hands that same
        // CreditCard instance to a reattached view.
        OnCreditCardSavedCommand onCreditCardSavedCommand = new OnCreditCardSavedCommand(card);
        mViewCommands.beforeApply(onCreditCardSavedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(onCreditCardSavedCommand);
            view.onCreditCardSaved(card);
        }

        mViewCommands.afterApply(onCreditCardSavedCommand);
    }

    @Override
    public void showCcIcon(CardType cardType) {
        // CardType comes from the card.io payment library; the command keeps the value so a
        // restored view shows the same icon.
        ShowCcIconCommand showCcIconCommand = new ShowCcIconCommand(cardType);
        mViewCommands.beforeApply(showCcIconCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showCcIconCommand);
            view.showCcIcon(cardType);
        }

        mViewCommands.afterApply(showCcIconCommand);
    }

    @Override
    public void showCCVError(boolean error) {
        // showCCVError and showCVVError are separate interface methods with separate commands and
        // tags, so a call to one does not touch the queued entries of the other.
        ShowCCVErrorCommand showCCVErrorCommand = new ShowCCVErrorCommand(error);
        mViewCommands.beforeApply(showCCVErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showCCVErrorCommand);
            view.showCCVError(error);
        }

        mViewCommands.afterApply(showCCVErrorCommand);
    }

    @Override
    public void showHolderNameError(boolean error) {
        // Each per-field error method takes a boolean, so clearing an error is also a queued call,
        // for example true then false, which replays in that order and ends with the error
        // cleared.
        ShowHolderNameErrorCommand showHolderNameErrorCommand = new ShowHolderNameErrorCommand(error);
        mViewCommands.beforeApply(showHolderNameErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showHolderNameErrorCommand);
            view.showHolderNameError(error);
        }

        mViewCommands.afterApply(showHolderNameErrorCommand);
    }

    @Override
    public void showCVVError(boolean error) {
        ShowCVVErrorCommand showCVVErrorCommand = new ShowCVVErrorCommand(error);
        mViewCommands.beforeApply(showCVVErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showCVVErrorCommand);
            view.showCVVError(error);
        }

        mViewCommands.afterApply(showCVVErrorCommand);
    }

    @Override
    public void showExpiryDateError(boolean error) {
        // Follows the same pattern as the other per-field error methods; the flag is captured by
        // value when the command is built.
        ShowExpiryDateErrorCommand showExpiryDateErrorCommand = new ShowExpiryDateErrorCommand(error);
        mViewCommands.beforeApply(showExpiryDateErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showExpiryDateErrorCommand);
            view.showExpiryDateError(error);
        }

        mViewCommands.afterApply(showExpiryDateErrorCommand);
    }

    @Override
    public void showPostcodeError(boolean error) {
        // Error state for the postcode field is recorded even when the field itself may be hidden;
        // the two are separate commands replayed in issue order.
        ShowPostcodeErrorCommand showPostcodeErrorCommand = new ShowPostcodeErrorCommand(error);
        mViewCommands.beforeApply(showPostcodeErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showPostcodeErrorCommand);
            view.showPostcodeError(error);
        }

        mViewCommands.afterApply(showPostcodeErrorCommand);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Example: setSaveEnabled(false) while detached, then setSaveEnabled(true) after attach;
        // both commands are queued, and a view restored later with an empty current state receives
        // false then true, ending enabled.
        SetSaveEnabledCommand setSaveEnabledCommand = new SetSaveEnabledCommand(enabled);
        mViewCommands.beforeApply(setSaveEnabledCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(setSaveEnabledCommand);
            view.setSaveEnabled(enabled);
        }

        mViewCommands.afterApply(setSaveEnabledCommand);
    }

    @Override
    public void setCCNumberMaxLength(int maxLength) {
        // No range check happens here, so whatever int the caller passes, including zero or a
        // negative value, reaches the view unchanged.
        SetCCNumberMaxLengthCommand setCCNumberMaxLengthCommand = new SetCCNumberMaxLengthCommand(maxLength);
        mViewCommands.beforeApply(setCCNumberMaxLengthCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(setCCNumberMaxLengthCommand);
            view.setCCNumberMaxLength(maxLength);
        }

        mViewCommands.afterApply(setCCNumberMaxLengthCommand);
    }

    @Override
    public void showWarning(String message) {
        // The message is not checked for null or empty here; it is stored and delivered exactly as
        // given.
        ShowWarningCommand showWarningCommand = new ShowWarningCommand(message);
        mViewCommands.beforeApply(showWarningCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showWarningCommand);
            view.showWarning(message);
        }

        mViewCommands.afterApply(showWarningCommand);
    }

    @Override
    public void showBillingAddressError(boolean error) {
        // Billing-address errors use their own command type, so they are tracked apart from the
        // visibility toggle for the same section.
        ShowBillingAddressErrorCommand showBillingAddressErrorCommand = new ShowBillingAddressErrorCommand(error);
        mViewCommands.beforeApply(showBillingAddressErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showBillingAddressErrorCommand);
            view.showBillingAddressError(error);
        }

        mViewCommands.afterApply(showBillingAddressErrorCommand);
    }

    @Override
    public void setOnActionListener() {
        // Takes no arguments, yet each call still builds a new command object, so every call is
        // queued and delivered separately.
        SetOnActionListenerCommand setOnActionListenerCommand = new SetOnActionListenerCommand();
        mViewCommands.beforeApply(setOnActionListenerCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(setOnActionListenerCommand);
            view.setOnActionListener();
        }

        mViewCommands.afterApply(setOnActionListenerCommand);
    }

    @Override
    public void showProgress() {
        // Progress show and hide are independent commands; replay follows issue order, so a show
        // followed by a hide leaves a restored view with progress hidden.
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        mViewCommands.beforeApply(showProgressCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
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

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void showError(BookingException error) {
        // The BookingException object is held in the command and passed to the view again on
        // replay.
        ShowErrorCommand showErrorCommand = new ShowErrorCommand(error);
        mViewCommands.beforeApply(showErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(AddCreditCardView view : mViews) {
            getCurrentState(view).add(showErrorCommand);
            view.showError(error);
        }

        mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * Non-static inner class, so apply can call the enclosing state's getCurrentState for the view
     * it is applied to.
     */
    public class ShowErrorCommand extends ViewCommand<AddCreditCardView> {

        public final BookingException error;

        ShowErrorCommand(BookingException error) {
            // The first super argument is the command's tag, the method name; the second is the
            // strategy class ViewCommands consults in beforeApply and afterApply to decide how the
            // command sits in the queue.
            super("showError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class HideProgressCommand extends ViewCommand<AddCreditCardView> {

        /**
         * No payload, so instances differ only by identity; each hideProgress call yields its own
         * entry in the queue.
         */
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.hideProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowProgressCommand extends ViewCommand<AddCreditCardView> {

        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showProgress();
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Replaying this command calls setOnActionListener again on the restored view, so the view's
     * implementation receives one call per queued entry.
     */
    public class SetOnActionListenerCommand extends ViewCommand<AddCreditCardView> {

        SetOnActionListenerCommand() {
            super("setOnActionListener", AddToEndStrategy.class);
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            // The view call comes before the add here, the reverse of the outer loop; once the
            // call returns the command is recorded either way.
            mvpView.setOnActionListener();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowBillingAddressErrorCommand extends ViewCommand<AddCreditCardView> {

        public final boolean error;

        ShowBillingAddressErrorCommand(boolean error) {
            super("showBillingAddressError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showBillingAddressError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowWarningCommand extends ViewCommand<AddCreditCardView> {

        /**
         * Kept as a public final field so the value read during replay is exactly the one passed
         * to showWarning.
         */
        public final String message;

        ShowWarningCommand(String message) {
            super("showWarning", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showWarning(message);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetCCNumberMaxLengthCommand extends ViewCommand<AddCreditCardView> {

        /**
         * Stores the primitive int by value, so later changes by the caller cannot alter what
         * replay delivers.
         */
        public final int maxLength;

        SetCCNumberMaxLengthCommand(int maxLength) {
            super("setCCNumberMaxLength", AddToEndStrategy.class);
            this.maxLength = maxLength;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.setCCNumberMaxLength(maxLength);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetSaveEnabledCommand extends ViewCommand<AddCreditCardView> {

        /**
         * The flag replayed to setSaveEnabled; a restored view sees each stored value in turn, not
         * only the last.
         */
        public final boolean enabled;

        SetSaveEnabledCommand(boolean enabled) {
            super("setSaveEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.setSaveEnabled(enabled);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowPostcodeErrorCommand extends ViewCommand<AddCreditCardView> {

        public final boolean error;

        ShowPostcodeErrorCommand(boolean error) {
            super("showPostcodeError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showPostcodeError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowExpiryDateErrorCommand extends ViewCommand<AddCreditCardView> {

        /**
         * Holds the flag for the expiry-date field; replay passes it straight to
         * showExpiryDateError.
         */
        public final boolean error;

        ShowExpiryDateErrorCommand(boolean error) {
            super("showExpiryDateError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showExpiryDateError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowCVVErrorCommand extends ViewCommand<AddCreditCardView> {

        public final boolean error;

        ShowCVVErrorCommand(boolean error) {
            super("showCVVError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showCVVError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowHolderNameErrorCommand extends ViewCommand<AddCreditCardView> {

        /**
         * The holder-name error flag as passed; true and false calls each produce their own
         * command.
         */
        public final boolean error;

        ShowHolderNameErrorCommand(boolean error) {
            super("showHolderNameError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showHolderNameError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowCCVErrorCommand extends ViewCommand<AddCreditCardView> {

        public final boolean error;

        ShowCCVErrorCommand(boolean error) {
            super("showCCVError", AddToEndStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showCCVError(error);
            getCurrentState(mvpView).add(this);
        }
    }

    public class ShowCcIconCommand extends ViewCommand<AddCreditCardView> {

        /**
         * May hold whatever CardType the caller supplied, including null, since the constructor
         * does no check.
         */
        public final CardType cardType;

        ShowCcIconCommand(CardType cardType) {
            super("showCcIcon", AddToEndStrategy.class);
            this.cardType = cardType;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.showCcIcon(cardType);
            getCurrentState(mvpView).add(this);
        }
    }

    public class OnCreditCardSavedCommand extends ViewCommand<AddCreditCardView> {

        /**
         * Same card object given to onCreditCardSaved, handed back unchanged when a view is
         * restored.
         */
        public final CreditCard creditCard;

        OnCreditCardSavedCommand(CreditCard creditCard) {
            super("onCreditCardSaved", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.onCreditCardSaved(creditCard);
            getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The field carries the visible flag passed to setBillingAddressVisible.
     */
    public class SetBillingAddressVisibleCommand extends ViewCommand<AddCreditCardView> {

        public final boolean visible;

        SetBillingAddressVisibleCommand(boolean visible) {
            super("setBillingAddressVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        /**
         * Replays the stored visibility flag and marks the command as delivered to this view.
         */
        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.setBillingAddressVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetPostcodeVisibleCommand extends ViewCommand<AddCreditCardView> {

        /**
         * Visibility flag for the postcode field, replayed to setPostcodeVisible.
         */
        public final boolean visible;

        SetPostcodeVisibleCommand(boolean visible) {
            super("setPostcodeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.setPostcodeVisible(visible);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetExpiryDateCommand extends ViewCommand<AddCreditCardView> {

        public final String expiryDate;

        SetExpiryDateCommand(String expiryDate) {
            super("setExpiryDate", AddToEndStrategy.class);
            this.expiryDate = expiryDate;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.setExpiryDate(expiryDate);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetCCNumberCommand extends ViewCommand<AddCreditCardView> {

        /**
         * The field is named cardNumber, while the interface parameter is ccNumber; both carry the
         * same string.
         */
        public final String cardNumber;

        SetCCNumberCommand(String cardNumber) {
            super("setCCNumber", AddToEndStrategy.class);
            this.cardNumber = cardNumber;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            mvpView.setCCNumber(cardNumber);
            getCurrentState(mvpView).add(this);
        }
    }

    public class SetHolderNameCommand extends ViewCommand<AddCreditCardView> {

        /**
         * The holder name passed to setHolderName, kept for replay to views restored later.
         */
        public final String name;

        SetHolderNameCommand(String name) {
            super("setHolderName", AddToEndStrategy.class);
            this.name = name;
        }

        @Override
        public void apply(AddCreditCardView mvpView) {
            // Sets the name on the view, then adds the command to that view's current state so it
            // counts as delivered.
            mvpView.setHolderName(name);
            getCurrentState(mvpView).add(this);
        }
    }
}
