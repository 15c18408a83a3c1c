/*
 * Records each call made to the method-of-payment view as a command object and forwards it to
 * every attached view, so that a view which attaches later can be brought up to date. Each public
 * method builds its command and passes it to the shared queue in mViewCommands through
 * beforeApply. If any views are attached, it then marks the command in each view's current-state
 * set, calls the same method on that view, and finally calls afterApply. restoreState replays the
 * queue onto a view, and each command's apply both calls the view and marks itself as seen there.
 * Every command uses AddToEndStrategy, which appends it to the end of the queue rather than
 * replacing an earlier entry.
 */
package com.valmelia.booking.lib.ui.activities.booking.methodofpayment;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.model.CreditCard;

import java.util.List;
import java.util.Set;

/**
 * Implements the view interface itself, so the presenter can call these methods whether or not a
 * real view is attached at that moment.
 */
public class MethodOfPaymentSelectorView$$State extends MvpViewState<MethodOfPaymentSelectorView> implements MethodOfPaymentSelectorView
{

    /**
     * Queue of recorded commands shared by every method below; it outlives attached views, which
     * is what lets restoreState replay history onto a fresh view.
     */
    private ViewCommands<MethodOfPaymentSelectorView> mViewCommands = new ViewCommands<>();


    @Override
    public void restoreState(MethodOfPaymentSelectorView view, Set<ViewCommand<MethodOfPaymentSelectorView>> currentState)
    {
        // With nothing recorded there is nothing to replay, so the view is left untouched.
        if (mViewCommands.isEmpty()) {
            return;
        }

        // Hands the view and its set of already-applied commands to the queue, which replays
        // commands the view has not yet seen; each replayed command adds itself to that set in its
        // own apply.
        mViewCommands.reapply(view, currentState);
    }

    /**
     * Keeps the list reference passed in, not a copy, so a later replay shows whatever that list
     * holds at replay time.
     */
    public  class ShowCreditCardsCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final List<CreditCard> creditCards;

        ShowCreditCardsCommand(List<CreditCard> creditCards)
        {
            // The string tag and strategy class are passed to ViewCommand; AddToEndStrategy
            // decides how beforeApply and afterApply treat this command in the queue.
            super("showCreditCards", AddToEndStrategy.class);
            this.creditCards = creditCards;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.showCreditCards(creditCards);
            // Marking the command after the call keeps a later restoreState from applying it to
            // this view a second time.
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void showCreditCards(List<CreditCard> creditCards)
    {
        ShowCreditCardsCommand command = new ShowCreditCardsCommand(creditCards);
        // The command is queued before the views are checked, so a call made while no view is
        // attached is still replayed once one attaches.
        mViewCommands.beforeApply(command);

        // With no attached views the method stops after queuing, and afterApply is not reached for
        // this command.
        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            // The command is marked as applied for this view before the view method runs, which is
            // the reverse of the order used in apply.
            getCurrentState(view).add(command);
            view.showCreditCards(creditCards);
        }

        // Runs only after every attached view has received the call, letting the strategy adjust
        // the queue once delivery is done.
        mViewCommands.afterApply(command);
    }

    public  class SetCashSelectedCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        SetCashSelectedCommand()
        {
            super("setCashSelected", AddToEndStrategy.class);
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setCashSelected();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setCashSelected()
    {
        // Carries no arguments, so each replay makes the same setCashSelected call.
        SetCashSelectedCommand command = new SetCashSelectedCommand();
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setCashSelected();
        }

        mViewCommands.afterApply(command);
    }

    public  class SetCreditCardSelectedCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final CreditCard creditCard;

        SetCreditCardSelectedCommand(CreditCard creditCard)
        {
            super("setCreditCardSelected", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setCreditCardSelected(creditCard);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setCreditCardSelected(CreditCard creditCard)
    {
        // The card object is kept by reference and passed unchanged to each view, including null
        // if null was given.
        SetCreditCardSelectedCommand command = new SetCreditCardSelectedCommand(creditCard);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setCreditCardSelected(creditCard);
        }

        mViewCommands.afterApply(command);
    }

    public  class SetCreditCardInvalidCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final CreditCard creditCard;

        SetCreditCardInvalidCommand(CreditCard creditCard)
        {
            super("setCreditCardInvalid", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setCreditCardInvalid(creditCard);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setCreditCardInvalid(CreditCard creditCard)
    {
        // Each call queues a separate command, so marking two cards invalid replays both calls in
        // their original order.
        SetCreditCardInvalidCommand command = new SetCreditCardInvalidCommand(creditCard);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setCreditCardInvalid(creditCard);
        }

        mViewCommands.afterApply(command);
    }

    public  class OnCreditCardSelectedCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final CreditCard creditCard;

        OnCreditCardSelectedCommand(CreditCard creditCard)
        {
            super("onCreditCardSelected", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.onCreditCardSelected(creditCard);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onCreditCardSelected(CreditCard creditCard)
    {
        // Like the other methods, this is queued and replayed, so a view restored later receives
        // this call again unless its state set already holds it.
        OnCreditCardSelectedCommand command = new OnCreditCardSelectedCommand(creditCard);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.onCreditCardSelected(creditCard);
        }

        mViewCommands.afterApply(command);
    }

    public  class OnCashSelectedCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        OnCashSelectedCommand()
        {
            super("onCashSelected", AddToEndStrategy.class);
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.onCashSelected();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onCashSelected()
    {
        // With AddToEndStrategy every call is appended, so three calls lead a new view to receive
        // three onCashSelected calls during restore.
        OnCashSelectedCommand command = new OnCashSelectedCommand();
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.onCashSelected();
        }

        mViewCommands.afterApply(command);
    }

    public  class OpenNewCreditCardEditorCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        OpenNewCreditCardEditorCommand()
        {
            super("openNewCreditCardEditor", AddToEndStrategy.class);
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.openNewCreditCardEditor();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void openNewCreditCardEditor()
    {
        // Because the command stays queued, a view attaching later is asked to open the editor
        // again during restoreState.
        OpenNewCreditCardEditorCommand command = new OpenNewCreditCardEditorCommand();
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.openNewCreditCardEditor();
        }

        mViewCommands.afterApply(command);
    }

    public  class SetAccountSelectedCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        SetAccountSelectedCommand()
        {
            super("setAccountSelected", AddToEndStrategy.class);
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setAccountSelected();
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setAccountSelected()
    {
        // Shares the same no-argument pattern as setCashSelected; both kinds of command stay
        // queued side by side, so replay repeats them in the order they were called.
        SetAccountSelectedCommand command = new SetAccountSelectedCommand();
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setAccountSelected();
        }

        mViewCommands.afterApply(command);
    }

    public  class OnAccountSelectedCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final CreditCard creditCard;

        OnAccountSelectedCommand(CreditCard creditCard)
        {
            super("onAccountSelected", AddToEndStrategy.class);
            this.creditCard = creditCard;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.onAccountSelected(creditCard);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void onAccountSelected(CreditCard creditCard)
    {
        // The parameter is a CreditCard even for the account option, and the same object is
        // forwarded to each view.
        OnAccountSelectedCommand command = new OnAccountSelectedCommand(creditCard);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.onAccountSelected(creditCard);
        }

        mViewCommands.afterApply(command);
    }

    public  class SetAccountPaymentTypeVisibleCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final boolean visible;

        SetAccountPaymentTypeVisibleCommand(boolean visible)
        {
            super("setAccountPaymentTypeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setAccountPaymentTypeVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setAccountPaymentTypeVisible(boolean visible)
    {
        // The boolean is stored in the command, so setting true and then false replays both values
        // in that order, ending with false.
        SetAccountPaymentTypeVisibleCommand command = new SetAccountPaymentTypeVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setAccountPaymentTypeVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    public  class SetCashPaymentTypeVisibleCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final boolean visible;

        SetCashPaymentTypeVisibleCommand(boolean visible)
        {
            super("setCashPaymentTypeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setCashPaymentTypeVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setCashPaymentTypeVisible(boolean visible)
    {
        // Same flow as the other visibility setters, with the flag copied into the command at call
        // time.
        SetCashPaymentTypeVisibleCommand command = new SetCashPaymentTypeVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setCashPaymentTypeVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    public  class SetCardPaymentTypeVisibleCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final boolean visible;

        SetCardPaymentTypeVisibleCommand(boolean visible)
        {
            super("setCardPaymentTypeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setCardPaymentTypeVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setCardPaymentTypeVisible(boolean visible)
    {
        // The visibility flag is fixed when the command is built, so replay uses the value from
        // the original call.
        SetCardPaymentTypeVisibleCommand command = new SetCardPaymentTypeVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setCardPaymentTypeVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    public  class SetFeeInformationVisibleCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final boolean visible;

        SetFeeInformationVisibleCommand(boolean visible)
        {
            super("setFeeInformationVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setFeeInformationVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setFeeInformationVisible(boolean visible)
    {
        // Shows or hides the fee area; the text itself is delivered separately through
        // setFeeInformationText.
        SetFeeInformationVisibleCommand command = new SetFeeInformationVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setFeeInformationVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    public  class SetAddCardVisibleCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final boolean visible;

        SetAddCardVisibleCommand(boolean visible)
        {
            super("setAddCardVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setAddCardVisible(visible);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setAddCardVisible(boolean visible)
    {
        // Each call is queued even when its value matches the previous one, so duplicates are
        // replayed as well.
        SetAddCardVisibleCommand command = new SetAddCardVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setAddCardVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    public  class SetFeeInformationTextCommand extends ViewCommand<MethodOfPaymentSelectorView> {
        public final String feeMessage;

        SetFeeInformationTextCommand(String feeMessage)
        {
            super("setFeeInformationText", AddToEndStrategy.class);
            this.feeMessage = feeMessage;
        }

        @Override
        public void apply(MethodOfPaymentSelectorView view)
        {
            view.setFeeInformationText(feeMessage);
            getCurrentState(view).add(this);
        }
    }

    @Override
    public void setFeeInformationText(String feeMessage)
    {
        // The message string is forwarded as given, so an empty or null message reaches each view
        // unchanged.
        SetFeeInformationTextCommand command = new SetFeeInformationTextCommand(feeMessage);
        mViewCommands.beforeApply(command);

        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        for(MethodOfPaymentSelectorView view : mViews) {
            getCurrentState(view).add(command);
            view.setFeeInformationText(feeMessage);
        }

        mViewCommands.afterApply(command);
    }

}
