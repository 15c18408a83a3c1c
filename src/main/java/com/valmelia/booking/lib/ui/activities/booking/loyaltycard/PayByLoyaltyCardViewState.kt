/*
 * Holds the pending commands for a PayByLoyaltyCardView so that calls made while no view is
 * attached, or before a view is recreated, still reach it later. Each view method wraps its
 * arguments in a command and passes it through mViewCommands.beforeApply. It then sends the
 * command to every attached view and records it in that view's applied set. Finally it calls
 * afterApply. When a view attaches, restoreState replays the queued commands that view has not
 * already received. The strategy class in each command decides how long that command stays queued.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.ViewCommands
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.model.LoyaltyCard

/**
 * The class name follows the Moxy pattern of the view interface name plus $$State, and the class
 * implements the view interface so that a presenter can call it like a view.
 */
class `PayByLoyaltyCardView$$State` : MvpViewState<PayByLoyaltyCardView>(), PayByLoyaltyCardView {
    /**
     * The shared queue of commands, replayed by restoreState; all view methods and the inner
     * commands go through it.
     */
    private val mViewCommands = ViewCommands<PayByLoyaltyCardView>()

    override fun showAmount(formatCurrency: String) {
        val command = ShowAmountCommand(formatCurrency)
        // The command is queued before the no-view check, so a call made while nothing is attached
        // is not lost; it is delivered later by restoreState.
        mViewCommands.beforeApply(command)

        // With no views attached, the method returns before afterApply. The command therefore
        // stays queued however its strategy would otherwise trim it.
        if ((mViews == null) || (mViews.isEmpty())) return

        for (view in mViews) {
            // The command is recorded as already applied for this view, so restoreState will not
            // show the same amount to it twice.
            getCurrentState(view).add(command)
            view.showAmount(formatCurrency)
        }

        // Under AddToEndStrategy, afterApply leaves the queue as it is, so repeated calls
        // accumulate. Three showAmount calls are all replayed in order to a newly attached view.
        mViewCommands.afterApply(command)
    }

    /**
     * This command is used both by the live call above and by replay through reapply; apply also
     * marks the command as applied for the view it runs on.
     */
    inner class ShowAmountCommand(val formatCurrency: String) : ViewCommand<PayByLoyaltyCardView>("showAmount", AddToEndStrategy::class.java) {
        override fun apply(view: PayByLoyaltyCardView) {
            view.showAmount(formatCurrency)
            getCurrentState(view).add(this)
        }

    }

    override fun showBalance(formatCurrency: String) {
        val command = ShowBalanceCommand(formatCurrency)
        mViewCommands.beforeApply(command)

        if ((mViews == null) || (mViews.isEmpty())) return

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.showBalance(formatCurrency)
        }

        mViewCommands.afterApply(command)
    }

    inner class ShowBalanceCommand(val formatCurrency: String) : ViewCommand<PayByLoyaltyCardView>("showBalance", AddToEndStrategy::class.java) {
        override fun apply(view: PayByLoyaltyCardView) {
            view.showBalance(formatCurrency)
            getCurrentState(view).add(this)
        }

    }

    override fun returnResult(amount: Double) {
        val command = ReturnResultCommand(amount)
        mViewCommands.beforeApply(command)

        if ((mViews == null) || (mViews.isEmpty())) return

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.returnResult(amount)
        }

        mViewCommands.afterApply(command)
    }

    inner class ReturnResultCommand(val amount: Double) : ViewCommand<PayByLoyaltyCardView>("returnResult", AddToEndStrategy::class.java) {
        override fun apply(view: PayByLoyaltyCardView) {
            view.returnResult(amount)
            getCurrentState(view).add(this)
        }

    }

    override fun showError(bookingException: BookingException?) {
        val command = ShowErrorCommand(bookingException)
        mViewCommands.beforeApply(command)

        if ((mViews == null) || (mViews.isEmpty())) return

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.showError(bookingException)
        }

        mViewCommands.afterApply(command)
    }

    inner class ShowErrorCommand(val bookingException: BookingException?) : ViewCommand<PayByLoyaltyCardView>("showError", AddToEndStrategy::class.java) {
        override fun apply(view: PayByLoyaltyCardView) {
            view.showError(bookingException)
            getCurrentState(view).add(this)
        }

    }

    override fun openInfoScreen(loyaltyCard: LoyaltyCard?) {
        val command = OpenInfoScreenCommand(loyaltyCard)
        mViewCommands.beforeApply(command)

        if ((mViews == null) || (mViews.isEmpty())) return

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.openInfoScreen(loyaltyCard)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy removes the command in afterApply, so opening the info screen is
     * delivered once and not replayed after recreation. The exception is when no view was attached
     * at call time.
     */
    inner class OpenInfoScreenCommand(val loyaltyCard: LoyaltyCard?) : ViewCommand<PayByLoyaltyCardView>("openInfoScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PayByLoyaltyCardView) {
            view.openInfoScreen(loyaltyCard)
            getCurrentState(view).add(this)
        }

    }

    override fun clearAmount() {
        val command = ClearAmountCommand()
        mViewCommands.beforeApply(command)

        if ((mViews == null) || (mViews.isEmpty())) return

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.clearAmount()
        }

        mViewCommands.afterApply(command)
    }

    inner class ClearAmountCommand : ViewCommand<PayByLoyaltyCardView>("clearAmount", AddToEndStrategy::class.java) {
        override fun apply(view: PayByLoyaltyCardView) {
            view.clearAmount()
            getCurrentState(view).add(this)
        }

    }

    override fun setDoneEnabled(enabled: Boolean) {
        val command = SetDoneEnabledCommand(enabled)
        mViewCommands.beforeApply(command)

        if ((mViews == null) || (mViews.isEmpty())) return

        for (view in mViews) {
            getCurrentState(view).add(command)
            view.setDoneEnabled(enabled)
        }

        mViewCommands.afterApply(command)
    }

    inner class SetDoneEnabledCommand(val enabled: Boolean) : ViewCommand<PayByLoyaltyCardView>("setDoneEnabled", AddToEndStrategy::class.java) {
        override fun apply(view: PayByLoyaltyCardView) {
            view.setDoneEnabled(enabled)
            getCurrentState(view).add(this)
        }

    }

    /**
     * The set passed in holds the commands this view has already received; reapply uses it to skip
     * those.
     */
    override fun restoreState(view: PayByLoyaltyCardView, set: Set<ViewCommand<PayByLoyaltyCardView>>) {
        // An empty queue has nothing to replay, so reapply is not called.
        if (mViewCommands.isEmpty) return
        mViewCommands.reapply(view, set)
    }
}
