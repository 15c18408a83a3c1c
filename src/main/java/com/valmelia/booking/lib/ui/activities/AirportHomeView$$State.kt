/*
 * Acts as the Moxy view-state proxy for AirportHomeView. Each view method wraps its arguments in a
 * command and records it in mViewCommands before running it. The command then runs on every
 * attached view and is added to that view's current state. restoreState replays the recorded
 * commands onto a view that attaches later. Every command uses AddToEndStrategy, so calls are kept
 * in the order they were made.
 */
package com.valmelia.booking.lib.ui.activities

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.ViewCommands
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.valmelia.booking.lib.model.Booking

class `AirportHomeView$$State` : MvpViewState<AirportHomeView>(), AirportHomeView {
    private val mViewCommands = ViewCommands<AirportHomeView>()

    override fun restoreState(view: AirportHomeView, currentState: MutableSet<ViewCommand<AirportHomeView>>) {
        // With nothing recorded there is nothing to replay, so reapply is skipped.
        if (mViewCommands.isEmpty()) {
            return
        }
        mViewCommands.reapply(view, currentState)
    }

    override fun openAddressPick(booking: Booking, stopOrder: Int, pickupPicked: Boolean) {
        val command = OpenAddressPickCommand(booking, stopOrder, pickupPicked)
        mViewCommands.beforeApply(command)
        // With no view attached, the command has already been recorded by beforeApply, but
        // afterApply is skipped. The recorded command is shown later through restoreState.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        mViews.forEach { view ->
            getCurrentState(view).add(command)
            view.openAddressPick(booking, stopOrder, pickupPicked)
        }
        // afterApply runs only after every attached view has received the call.
        mViewCommands.afterApply(command)
    }

    override fun openBookingConfirm(booking: Booking) {
        val command = OpenBookingConfirmCommand(booking)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        mViews.forEach { view ->
            getCurrentState(view).add(command)
            view.openBookingConfirm(booking)
        }
        mViewCommands.afterApply(command)
    }

    override fun setSelectEnabled(enabled: Boolean) {
        val command = SetSelectEnabledCommand(enabled)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        mViews.forEach { view ->
            getCurrentState(view).add(command)
            view.setSelectEnabled(enabled)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * These are inner classes so that apply can reach the outer getCurrentState.
     */
    inner class OpenAddressPickCommand(val booking: Booking, val stopOrder: Int, val pickupPicked: Boolean)
        : ViewCommand<AirportHomeView>("openAddressPick", AddToEndStrategy::class.java) {
        override fun apply(view: AirportHomeView) {
            view.openAddressPick(booking, stopOrder, pickupPicked)
            // During replay, apply also marks the command as present in that view's state, the
            // same way the direct path does in openAddressPick.
            getCurrentState(view).add(this)
        }
    }

    inner class OpenBookingConfirmCommand(val booking: Booking)
        : ViewCommand<AirportHomeView>("openBookingConfirm", AddToEndStrategy::class.java) {

        override fun apply(view: AirportHomeView) {
            view.openBookingConfirm(booking)
            getCurrentState(view).add(this)
        }
    }

    inner class SetSelectEnabledCommand(val enabled: Boolean)
        : ViewCommand<AirportHomeView>("setSelectEnabled", AddToEndStrategy::class.java) {

        override fun apply(view: AirportHomeView) {
            view.setSelectEnabled(enabled)
            getCurrentState(view).add(this)
        }
    }
}
