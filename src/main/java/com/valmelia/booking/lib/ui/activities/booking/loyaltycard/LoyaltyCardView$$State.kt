/*
 * Records every LoyaltyCardView call as a command so that it reaches views attached now and can be
 * replayed to views attached later. Each method wraps its arguments in a command and hands it to
 * mViewCommands.beforeApply. It then forwards the call to each attached view, adding the command
 * to that view's current state, and finally calls afterApply. restoreState replays the stored
 * queue onto a newly attached view.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.ViewCommands
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.valmelia.booking.lib.model.LoyaltyCard

// Moxy locates the view state of LoyaltyCardView by the "$$State" class name suffix.
open class `LoyaltyCardView$$State` : MvpViewState<LoyaltyCardView>(), LoyaltyCardView {
    /**
     * Queue of replayable commands whose strategies decide what stays: AddToEndStrategy keeps each
     * command appended, and OneExecutionStateStrategy drops it once applied.
     */
    private var mViewCommands: ViewCommands<LoyaltyCardView> = ViewCommands()

    /**
     * Skips work when nothing is queued; otherwise reapply runs the stored commands on the view,
     * passing currentState so that commands the view already holds are not repeated.
     */
    override fun restoreState(view: LoyaltyCardView, currentState: MutableSet<ViewCommand<LoyaltyCardView>>?) {
        if (mViewCommands.isEmpty()) {
            return
        }
        mViewCommands.reapply(view, currentState)
    }

    override fun setLoyaltyCardVisible(visible: Boolean) {
        val command = SetLoyaltyCardVisibleCommand(visible)
        this.mViewCommands.beforeApply(command)
        // With no view attached, the method returns after beforeApply but before afterApply, so
        // the command waits in the queue until restoreState delivers it.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.setLoyaltyCardVisible(visible)
        }

        this.mViewCommands.afterApply(command)
    }

    override fun showLoyaltyCardName(programName: String?) {
        val command = ShowLoyaltyCardNameCommand(programName)
        this.mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.showLoyaltyCardName(programName)
        }

        this.mViewCommands.afterApply(command)
    }

    override fun showLoyaltyCardBalance(balance: String?) {
        val command = ShowLoyaltyCardBalanceCommand(balance)
        this.mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.showLoyaltyCardBalance(balance)
        }

        this.mViewCommands.afterApply(command)
    }

    override fun openLoyaltyCardDetails(loyaltyCard: LoyaltyCard) {
        val command = OpenLoyaltyCardDetailsCommand(loyaltyCard)
        this.mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.openLoyaltyCardDetails(loyaltyCard)
        }

        this.mViewCommands.afterApply(command)
    }

    /**
     * All three display commands use AddToEndStrategy, so after loadCard a reattached view replays
     * visibility, then name, then balance, in call order.
     */
    inner class SetLoyaltyCardVisibleCommand(val visible: Boolean) : ViewCommand<LoyaltyCardView>("setLoyaltyCardVisible", AddToEndStrategy::class.java) {

        override fun apply(view: LoyaltyCardView) {
            view.setLoyaltyCardVisible(visible)
            // apply records itself in the view's current state, as the direct-call loop does, so
            // that view is not sent it again.
            this@`LoyaltyCardView$$State`.getCurrentState(view).add(this)
        }

    }

    inner class ShowLoyaltyCardNameCommand(val programName: String?) : ViewCommand<LoyaltyCardView>("showLoyaltyCardName", AddToEndStrategy::class.java) {

        override fun apply(view: LoyaltyCardView) {
            view.showLoyaltyCardName(programName)
            this@`LoyaltyCardView$$State`.getCurrentState(view).add(this)
        }

    }

    inner class ShowLoyaltyCardBalanceCommand(val balance: String?) : ViewCommand<LoyaltyCardView>("showLoyaltyCardBalance", AddToEndStrategy::class.java) {

        override fun apply(view: LoyaltyCardView) {
            view.showLoyaltyCardBalance(balance)
            this@`LoyaltyCardView$$State`.getCurrentState(view).add(this)
        }

    }

    /**
     * OneExecutionStateStrategy makes opening details a one-shot event: once applied, the command
     * leaves the queue, so a reattached view does not reopen the details screen.
     */
    inner class OpenLoyaltyCardDetailsCommand(val loyaltyCard: LoyaltyCard) : ViewCommand<LoyaltyCardView>("openLoyaltyCardDetails", OneExecutionStateStrategy::class.java) {

        override fun apply(view: LoyaltyCardView) {
            view.openLoyaltyCardDetails(loyaltyCard)
            this@`LoyaltyCardView$$State`.getCurrentState(view).add(this)
        }

    }

}
