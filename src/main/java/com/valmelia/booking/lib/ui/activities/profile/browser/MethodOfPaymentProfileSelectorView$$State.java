/*
 * Records every call on the payment-method view as a command object, forwards it to each attached
 * view, and keeps it so it can be replayed on views that attach later. Each public method builds
 * its command, queues it in mViewCommands through beforeApply, then, if any views are attached,
 * marks the command as applied for each one, calls the matching view method and ends with
 * afterApply. restoreState replays the queue on a returning or new view, skipping commands that
 * view has already received. Every command uses AddToEndStrategy, so the queue keeps each call in
 * the order it was made.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.CreditCard;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MethodOfPaymentProfileSelectorView$$State extends MvpViewState<MethodOfPaymentProfileSelectorView> implements MethodOfPaymentProfileSelectorView {
    /**
     * Command history shared by all methods below; restoreState replays it, so its order decides
     * the state a reattached view ends up in.
     */
    private ViewCommands<MethodOfPaymentProfileSelectorView> mViewCommands = new ViewCommands<>();

    public MethodOfPaymentProfileSelectorView$$State() {
    }

    /**
     * Called when a view attaches; currentState is the set of commands that view has already
     * received.
     */
    public void restoreState(MethodOfPaymentProfileSelectorView view, Set<ViewCommand<MethodOfPaymentProfileSelectorView>> currentState) {
        // With no recorded commands there is nothing to replay.
        if(this.mViewCommands.isEmpty()) {
            return;
        }
        // Runs the queued commands in order on this view, skipping any already in currentState;
        // each command's apply adds itself to that set, so it is not run twice.
        this.mViewCommands.reapply(view, currentState);
    }

    /**
     * Template for every forwarding method in this class: queue first, then deliver to whichever
     * views are attached, so a call made while no view is attached is still kept and shown later
     * through restoreState.
     */
    public void showMopProgress() {
        MethodOfPaymentProfileSelectorView$$State.ShowMopProgressCommand showMopProgressCommand = new MethodOfPaymentProfileSelectorView$$State.ShowMopProgressCommand();
        // Queues the command before any view sees it; with AddToEndStrategy it goes to the end of
        // the history.
        this.mViewCommands.beforeApply(showMopProgressCommand);
        // With no attached view the loop and afterApply are skipped, but the command stays queued
        // for a later restoreState.
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                // Marks the command as delivered to this view before calling it, so a later
                // reapply for the same view skips it.
                this.getCurrentState(view).add(showMopProgressCommand);
                view.showMopProgress();
            }

            // Lets the strategy adjust the queue once all attached views have handled the command;
            // it is not reached when no view is attached.
            this.mViewCommands.afterApply(showMopProgressCommand);
        }
    }

    /**
     * Queued like showMopProgress, so the order of the two decides the replayed result:
     * showMopProgress then hideMopProgress with no view attached leaves both in the queue, and an
     * attaching view runs show then hide and ends with the progress hidden.
     */
    public void hideMopProgress() {
        MethodOfPaymentProfileSelectorView$$State.HideMopProgressCommand hideMopProgressCommand = new MethodOfPaymentProfileSelectorView$$State.HideMopProgressCommand();
        this.mViewCommands.beforeApply(hideMopProgressCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(hideMopProgressCommand);
                view.hideMopProgress();
            }

            this.mViewCommands.afterApply(hideMopProgressCommand);
        }
    }

    /**
     * The exception object is kept inside the queued command, so a view attaching later receives
     * the same exception through showMopError.
     */
    public void showMopError(BookingException ex) {
        MethodOfPaymentProfileSelectorView$$State.ShowMopErrorCommand showMopErrorCommand = new MethodOfPaymentProfileSelectorView$$State.ShowMopErrorCommand(ex);
        this.mViewCommands.beforeApply(showMopErrorCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(showMopErrorCommand);
                view.showMopError(ex);
            }

            this.mViewCommands.afterApply(showMopErrorCommand);
        }
    }

    /**
     * The command stores the list reference it is given, so a view that attaches later is shown
     * that same list object, including any changes made to it after this call.
     */
    public void showCreditCards(List<CreditCard> creditCards) {
        MethodOfPaymentProfileSelectorView$$State.ShowCreditCardsCommand showCreditCardsCommand = new MethodOfPaymentProfileSelectorView$$State.ShowCreditCardsCommand(creditCards);
        this.mViewCommands.beforeApply(showCreditCardsCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(showCreditCardsCommand);
                view.showCreditCards(creditCards);
            }

            this.mViewCommands.afterApply(showCreditCardsCommand);
        }
    }

    /**
     * No arguments; each call adds another entry to the history, so two calls replay as two
     * setCashSelected calls.
     */
    public void setCashSelected() {
        MethodOfPaymentProfileSelectorView$$State.SetCashSelectedCommand setCashSelectedCommand = new MethodOfPaymentProfileSelectorView$$State.SetCashSelectedCommand();
        this.mViewCommands.beforeApply(setCashSelectedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setCashSelectedCommand);
                view.setCashSelected();
            }

            this.mViewCommands.afterApply(setCashSelectedCommand);
        }
    }

    /**
     * The card passed in is held by the command and passed unchanged to every attached view now
     * and on replay.
     */
    public void setCreditCardSelected(CreditCard creditCard) {
        MethodOfPaymentProfileSelectorView$$State.SetCreditCardSelectedCommand setCreditCardSelectedCommand = new MethodOfPaymentProfileSelectorView$$State.SetCreditCardSelectedCommand(creditCard);
        this.mViewCommands.beforeApply(setCreditCardSelectedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setCreditCardSelectedCommand);
                view.setCreditCardSelected(creditCard);
            }

            this.mViewCommands.afterApply(setCreditCardSelectedCommand);
        }
    }

    /**
     * Same path as setCreditCardSelected; on replay the two run in the order they were originally
     * called.
     */
    public void setCreditCardInvalid(CreditCard creditCard) {
        MethodOfPaymentProfileSelectorView$$State.SetCreditCardInvalidCommand setCreditCardInvalidCommand = new MethodOfPaymentProfileSelectorView$$State.SetCreditCardInvalidCommand(creditCard);
        this.mViewCommands.beforeApply(setCreditCardInvalidCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setCreditCardInvalidCommand);
                view.setCreditCardInvalid(creditCard);
            }

            this.mViewCommands.afterApply(setCreditCardInvalidCommand);
        }
    }

    /**
     * Forwards the card to attached views and keeps it in the history for later ones.
     */
    public void onCreditCardSelected(CreditCard creditCard) {
        MethodOfPaymentProfileSelectorView$$State.OnCreditCardSelectedCommand onCreditCardSelectedCommand = new MethodOfPaymentProfileSelectorView$$State.OnCreditCardSelectedCommand(creditCard);
        this.mViewCommands.beforeApply(onCreditCardSelectedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(onCreditCardSelectedCommand);
                view.onCreditCardSelected(creditCard);
            }

            this.mViewCommands.afterApply(onCreditCardSelectedCommand);
        }
    }

    /**
     * Kept in the history like the other calls, so a view that attaches later also receives
     * onCashSelected.
     */
    public void onCashSelected() {
        MethodOfPaymentProfileSelectorView$$State.OnCashSelectedCommand onCashSelectedCommand = new MethodOfPaymentProfileSelectorView$$State.OnCashSelectedCommand();
        this.mViewCommands.beforeApply(onCashSelectedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(onCashSelectedCommand);
                view.onCashSelected();
            }

            this.mViewCommands.afterApply(onCashSelectedCommand);
        }
    }

    /**
     * Because the history keeps every command, a view that attaches after this call also gets
     * openNewCreditCardEditor when restoreState replays the queue.
     */
    public void openNewCreditCardEditor() {
        MethodOfPaymentProfileSelectorView$$State.OpenNewCreditCardEditorCommand openNewCreditCardEditorCommand = new MethodOfPaymentProfileSelectorView$$State.OpenNewCreditCardEditorCommand();
        this.mViewCommands.beforeApply(openNewCreditCardEditorCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(openNewCreditCardEditorCommand);
                view.openNewCreditCardEditor();
            }

            this.mViewCommands.afterApply(openNewCreditCardEditorCommand);
        }
    }

    /**
     * Forwarded and recorded like setCashSelected.
     */
    public void setAccountSelected() {
        MethodOfPaymentProfileSelectorView$$State.SetAccountSelectedCommand setAccountSelectedCommand = new MethodOfPaymentProfileSelectorView$$State.SetAccountSelectedCommand();
        this.mViewCommands.beforeApply(setAccountSelectedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setAccountSelectedCommand);
                view.setAccountSelected();
            }

            this.mViewCommands.afterApply(setAccountSelectedCommand);
        }
    }

    /**
     * Takes a CreditCard even though it belongs to the account option; the card is stored in the
     * command and passed through unchanged.
     */
    public void onAccountSelected(CreditCard creditCard) {
        MethodOfPaymentProfileSelectorView$$State.OnAccountSelectedCommand onAccountSelectedCommand = new MethodOfPaymentProfileSelectorView$$State.OnAccountSelectedCommand(creditCard);
        this.mViewCommands.beforeApply(onAccountSelectedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(onAccountSelectedCommand);
                view.onAccountSelected(creditCard);
            }

            this.mViewCommands.afterApply(onAccountSelectedCommand);
        }
    }

    /**
     * Every call is kept, not just the latest: calling with true and then false replays both on a
     * new view, so it ends with the value false.
     */
    public void setAccountPaymentTypeVisible(boolean visible) {
        MethodOfPaymentProfileSelectorView$$State.SetAccountPaymentTypeVisibleCommand setAccountPaymentTypeVisibleCommand = new MethodOfPaymentProfileSelectorView$$State.SetAccountPaymentTypeVisibleCommand(visible);
        this.mViewCommands.beforeApply(setAccountPaymentTypeVisibleCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setAccountPaymentTypeVisibleCommand);
                view.setAccountPaymentTypeVisible(visible);
            }

            this.mViewCommands.afterApply(setAccountPaymentTypeVisibleCommand);
        }
    }

    /**
     * Same replay rule as setAccountPaymentTypeVisible: the last recorded value is the one the
     * view is left with.
     */
    public void setCashPaymentTypeVisible(boolean visible) {
        MethodOfPaymentProfileSelectorView$$State.SetCashPaymentTypeVisibleCommand setCashPaymentTypeVisibleCommand = new MethodOfPaymentProfileSelectorView$$State.SetCashPaymentTypeVisibleCommand(visible);
        this.mViewCommands.beforeApply(setCashPaymentTypeVisibleCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setCashPaymentTypeVisibleCommand);
                view.setCashPaymentTypeVisible(visible);
            }

            this.mViewCommands.afterApply(setCashPaymentTypeVisibleCommand);
        }
    }

    /**
     * Forwarded and recorded like the other visibility setters; the boolean is stored in the
     * command.
     */
    public void setCardPaymentTypeVisible(boolean visible) {
        MethodOfPaymentProfileSelectorView$$State.SetCardPaymentTypeVisibleCommand setCardPaymentTypeVisibleCommand = new MethodOfPaymentProfileSelectorView$$State.SetCardPaymentTypeVisibleCommand(visible);
        this.mViewCommands.beforeApply(setCardPaymentTypeVisibleCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setCardPaymentTypeVisibleCommand);
                view.setCardPaymentTypeVisible(visible);
            }

            this.mViewCommands.afterApply(setCardPaymentTypeVisibleCommand);
        }
    }

    /**
     * Recorded so the fee section's visibility is restored on views that attach later.
     */
    public void setFeeInformationVisible(boolean visible) {
        MethodOfPaymentProfileSelectorView$$State.SetFeeInformationVisibleCommand setFeeInformationVisibleCommand = new MethodOfPaymentProfileSelectorView$$State.SetFeeInformationVisibleCommand(visible);
        this.mViewCommands.beforeApply(setFeeInformationVisibleCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setFeeInformationVisibleCommand);
                view.setFeeInformationVisible(visible);
            }

            this.mViewCommands.afterApply(setFeeInformationVisibleCommand);
        }
    }

    /**
     * Recorded like the other visibility setters; replay applies every recorded value in call
     * order.
     */
    public void setAddCardVisible(boolean visible) {
        MethodOfPaymentProfileSelectorView$$State.SetAddCardVisibleCommand setAddCardVisibleCommand = new MethodOfPaymentProfileSelectorView$$State.SetAddCardVisibleCommand(visible);
        this.mViewCommands.beforeApply(setAddCardVisibleCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setAddCardVisibleCommand);
                view.setAddCardVisible(visible);
            }

            this.mViewCommands.afterApply(setAddCardVisibleCommand);
        }
    }

    /**
     * The message string is stored in the command and sent unchanged to current and later views.
     */
    public void setFeeInformationText(String feeMessage) {
        MethodOfPaymentProfileSelectorView$$State.SetFeeInformationTextCommand setFeeInformationTextCommand = new MethodOfPaymentProfileSelectorView$$State.SetFeeInformationTextCommand(feeMessage);
        this.mViewCommands.beforeApply(setFeeInformationTextCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator<MethodOfPaymentProfileSelectorView> iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MethodOfPaymentProfileSelectorView view = iterator.next();
                this.getCurrentState(view).add(setFeeInformationTextCommand);
                view.setFeeInformationText(feeMessage);
            }

            this.mViewCommands.afterApply(setFeeInformationTextCommand);
        }
    }

    /**
     * Command objects are inner, not static, classes so apply can reach the enclosing state's
     * getCurrentState; each stores the arguments of one call.
     */
    public class SetFeeInformationTextCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final String feeMessage;

        SetFeeInformationTextCommand(String feeMessage) {
            // The string is the command's tag, which strategies can use to find commands of the
            // same kind; the class argument picks how the queue treats it.
            super("setFeeInformationText", AddToEndStrategy.class);
            this.feeMessage = feeMessage;
        }

        /**
         * Used by reapply when replaying: calls the view, then records the command as applied to
         * that view.
         */
        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setFeeInformationText(this.feeMessage);
            // Without this, a later reapply would not see that this view already has the command
            // and would run it again.
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds one visibility value; apply passes it to setAddCardVisible and marks the command
     * delivered.
     */
    public class SetAddCardVisibleCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final boolean visible;

        SetAddCardVisibleCommand(boolean visible) {
            super("setAddCardVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setAddCardVisible(this.visible);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Stores the fee-section visibility for replay.
     */
    public class SetFeeInformationVisibleCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final boolean visible;

        SetFeeInformationVisibleCommand(boolean visible) {
            super("setFeeInformationVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setFeeInformationVisible(this.visible);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Stores the card-type visibility for replay.
     */
    public class SetCardPaymentTypeVisibleCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final boolean visible;

        SetCardPaymentTypeVisibleCommand(boolean visible) {
            super("setCardPaymentTypeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setCardPaymentTypeVisible(this.visible);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Stores the cash-type visibility for replay.
     */
    public class SetCashPaymentTypeVisibleCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final boolean visible;

        SetCashPaymentTypeVisibleCommand(boolean visible) {
            super("setCashPaymentTypeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setCashPaymentTypeVisible(this.visible);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Stores the account-type visibility for replay.
     */
    public class SetAccountPaymentTypeVisibleCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final boolean visible;

        SetAccountPaymentTypeVisibleCommand(boolean visible) {
            super("setAccountPaymentTypeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setAccountPaymentTypeVisible(this.visible);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries the CreditCard given to onAccountSelected.
     */
    public class OnAccountSelectedCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final CreditCard creditCard;

        OnAccountSelectedCommand(CreditCard creditCard) {
            super("onAccountSelected", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.onAccountSelected(this.creditCard);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * No arguments; replays setAccountSelected.
     */
    public class SetAccountSelectedCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        SetAccountSelectedCommand() {
            super("setAccountSelected", AddToEndStrategy.class);
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setAccountSelected();
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * No arguments; replaying it calls openNewCreditCardEditor again on the attaching view.
     */
    public class OpenNewCreditCardEditorCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        OpenNewCreditCardEditorCommand() {
            super("openNewCreditCardEditor", AddToEndStrategy.class);
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.openNewCreditCardEditor();
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * No arguments; replays onCashSelected.
     */
    public class OnCashSelectedCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        OnCashSelectedCommand() {
            super("onCashSelected", AddToEndStrategy.class);
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.onCashSelected();
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries the card passed to onCreditCardSelected.
     */
    public class OnCreditCardSelectedCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final CreditCard creditCard;

        OnCreditCardSelectedCommand(CreditCard creditCard) {
            super("onCreditCardSelected", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.onCreditCardSelected(this.creditCard);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries the card passed to setCreditCardInvalid.
     */
    public class SetCreditCardInvalidCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final CreditCard creditCard;

        SetCreditCardInvalidCommand(CreditCard creditCard) {
            super("setCreditCardInvalid", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setCreditCardInvalid(this.creditCard);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries the card passed to setCreditCardSelected.
     */
    public class SetCreditCardSelectedCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final CreditCard creditCard;

        SetCreditCardSelectedCommand(CreditCard creditCard) {
            super("setCreditCardSelected", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setCreditCardSelected(this.creditCard);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * No arguments; replays setCashSelected.
     */
    public class SetCashSelectedCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        SetCashSelectedCommand() {
            super("setCashSelected", AddToEndStrategy.class);
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.setCashSelected();
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the list reference given to showCreditCards.
     */
    public class ShowCreditCardsCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final List<CreditCard> creditCards;

        ShowCreditCardsCommand(List<CreditCard> creditCards) {
            super("showCreditCards", AddToEndStrategy.class);
            this.creditCards = creditCards;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.showCreditCards(this.creditCards);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Field is named exception while the constructor parameter is ex; both refer to the same
     * object.
     */
    public class ShowMopErrorCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        public final BookingException exception;

        ShowMopErrorCommand(BookingException ex) {
            super("showMopError", AddToEndStrategy.class);
            this.exception = ex;
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.showMopError(this.exception);
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * No arguments; replays hideMopProgress.
     */
    public class HideMopProgressCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        HideMopProgressCommand() {
            super("hideMopProgress", AddToEndStrategy.class);
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.hideMopProgress();
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * No arguments; replays showMopProgress, so its place relative to HideMopProgressCommand in
     * the queue decides whether progress is left showing.
     */
    public class ShowMopProgressCommand extends ViewCommand<MethodOfPaymentProfileSelectorView> {
        ShowMopProgressCommand() {
            super("showMopProgress", AddToEndStrategy.class);
        }

        public void apply(MethodOfPaymentProfileSelectorView mvpView) {
            mvpView.showMopProgress();
            MethodOfPaymentProfileSelectorView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
