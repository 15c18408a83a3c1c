/*
 * Records each call made on TransferFlightDetailsView as a command object, forwards it to every
 * attached view, and keeps a queue so views that attach later can be brought up to date. Each
 * public method works in the same order: it builds the command, passes it to beforeApply so its
 * strategy queues it, marks it applied for each attached view and calls that view, and then calls
 * afterApply so the strategy can drop it. The inner command classes hold the call's arguments so
 * that restoreState can call the view again. AddToEndStrategy commands build up in call order,
 * while OneExecutionStateStrategy commands leave the queue once delivered.
 */
package com.valmelia.booking.lib.ui.activities

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.ViewCommands
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.model.AirportTripType
import java.util.Date

// Moxy looks this class up by the "$$State" name.
class `TransferFlightDetailsView$$State` : MvpViewState<TransferFlightDetailsView>(), TransferFlightDetailsView {
    /**
     * One queue is shared by all views, while getCurrentState keeps a separate record for each
     * view of the commands it has already received.
     */
    private val mViewCommands = ViewCommands<TransferFlightDetailsView>()

    /**
     * Runs for a view that attaches; set holds the commands that view has already seen, so reapply
     * skips those and delivers the rest in queue order.
     */
    override fun restoreState(view: TransferFlightDetailsView, set: Set<ViewCommand<TransferFlightDetailsView>>) {
        // Nothing has been queued yet, for example when no view method has been called since the
        // presenter started, so there is nothing to replay.
        if (mViewCommands.isEmpty) {
            return
        }
        mViewCommands.reapply(view, set)
    }

    override fun showDates(dateStrings: MutableList<String>) {
        val viewCommand = ShowDatesCommand(dateStrings)
        // The command is queued before the check for views, so a call made while no view is
        // attached is still delivered by the next restoreState.
        mViewCommands.beforeApply(viewCommand)
        // Returning here skips afterApply, so a OneExecutionStateStrategy command stays queued
        // until some view actually receives it.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            // The command is recorded as applied before the view is called, so a later
            // restoreState for this view will not deliver it a second time.
            getCurrentState(view).add(viewCommand)
            view.showDates(dateStrings)
        }
        // For this AddToEndStrategy command afterApply leaves it in the queue, so every later
        // attach replays it.
        mViewCommands.afterApply(viewCommand)
    }

    override fun showChooseDirectionDialog(
        title: String,
        positiveButton: String,
        negativeButton: String
    ) {
        val viewCommand = ShowChooseDirectionDialogCommand(title, positiveButton, negativeButton)
        mViewCommands.beforeApply(viewCommand)
        // With no view attached, the dialog command stays queued and is shown to the first view
        // that attaches.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.showChooseDirectionDialog(title, positiveButton, negativeButton)
        }
        // Under OneExecutionStateStrategy this removes the dialog command from the queue, so only
        // the views attached right now see it.
        mViewCommands.afterApply(viewCommand)
    }

    override fun setLabelText(text: String) {
        // Each call queues a new entry. Calling setLabelText with one text and then with another
        // replays both in order, so the second text is the one left on screen.
        val viewCommand = SetLabelTextCommand(text)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.setLabelText(text)
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun setAddressText(formattedAddress: String) {
        val viewCommand = SetAddressTextCommand(formattedAddress)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.setAddressText(formattedAddress)
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun showFlightDatesProgress() {
        // The show and hide commands have separate tags and both append. Replaying show, hide and
        // show calls the view three times, in that order, and leaves the indicator in the state of
        // the last call.
        val viewCommand = ShowFlightDatesProgressCommand()
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.showFlightDatesProgress()
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun hideFlightDatesProgress() {
        val viewCommand = HideFlightDatesProgressCommand()
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.hideFlightDatesProgress()
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun setSelectEnabled(enabled: Boolean) {
        // The command keeps its own enabled value, so replaying true and then false ends with the
        // value false.
        val viewCommand = SetSelectEnabledCommand(enabled)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.setSelectEnabled(enabled)
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun setFlightNumber(flightNumber: String) {
        val viewCommand = SetFlightNumberCommand(flightNumber)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.setFlightNumber(flightNumber)
        }
        mViewCommands.afterApply(viewCommand)
    }

    /**
     * The selection stays queued only until a view receives it, so onFlightDateSelected runs once
     * with the same five values and is not replayed on reattach.
     */
    override fun onFlightDateSelected(
        flightNumber: String,
        date: Date,
        arrivalAirport: Address,
        type: AirportTripType,
        counterpartAirport: String
    ) {
        // All five arguments are stored in the command so that a view attaching later can still
        // receive this selection while it is queued.
        val viewCommand = OnFlightDateSelectedCommand(flightNumber, date, arrivalAirport, type, counterpartAirport)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.onFlightDateSelected(flightNumber, date, arrivalAirport, type, counterpartAirport)
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun setSelectedDate(position: Int) {
        // showDates calls made earlier are queued ahead of this one, so on replay the dates are
        // delivered before this position is applied.
        val viewCommand = SetSelectedDateCommand(position)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.setSelectedDate(position)
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun setDateLabelText(labelString: String) {
        val viewCommand = SetDateLabelTextCommand(labelString)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.setDateLabelText(labelString)
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun showProgress() {
        // This method is not declared in TransferFlightDetailsView itself, so it overrides a
        // method from ProgressMvpView, as do hideProgress and showError.
        val viewCommand = ShowProgressCommand()
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.showProgress()
        }
        mViewCommands.afterApply(viewCommand)
    }

    override fun hideProgress() {
        val viewCommand = HideProgressCommand()
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.hideProgress()
        }
        mViewCommands.afterApply(viewCommand)
    }

    /**
     * The error stays queued only until a view is shown it, so it is not shown again on reattach.
     */
    override fun showError(error: BookingException) {
        // The command stores the error as its field e and is delivered once, under its own
        // showError tag.
        val viewCommand = ShowErrorCommand(error)
        mViewCommands.beforeApply(viewCommand)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            getCurrentState(view).add(viewCommand)
            view.showError(error)
        }
        mViewCommands.afterApply(viewCommand)
    }

    /**
     * Most commands here use AddToEndStrategy, so each such call is appended and never replaces an
     * earlier one with the same tag. For example, showDates twice then setSelectedDate(2) replays
     * all three, in that order.
     */
    inner class ShowDatesCommand(@JvmField val dateStrings: MutableList<String>) :
        ViewCommand<TransferFlightDetailsView>(
            "showDates",
            AddToEndStrategy::class.java
        ) {
        override fun apply(view: TransferFlightDetailsView) {
            view.showDates(dateStrings)
            // Here the view is called first and the command recorded afterwards. The public
            // methods record first and then call.
            getCurrentState(view).add(this)
        }

    }

    /**
     * Holds the three dialog texts so the dialog can still be shown to a view that attaches after
     * the call.
     */
    inner class ShowChooseDirectionDialogCommand(
        @JvmField val title: String,
        @JvmField val positiveButton: String,
        @JvmField val negativeButton: String
    ) :
        ViewCommand<TransferFlightDetailsView>(
            "showChooseDirectionDialog",
            OneExecutionStateStrategy::class.java
        ) {
        /**
         * The direction dialog is shown once, with the same title and button texts, and is
         * not shown again to a reattaching view.
         */
        override fun apply(view: TransferFlightDetailsView) {
            view.showChooseDirectionDialog(title, positiveButton, negativeButton)
            getCurrentState(view).add(this)
        }

    }

    /**
     * Each call creates a new instance, and AddToEndStrategy keeps all of them rather than only
     * the latest.
     */
    inner class SetLabelTextCommand(@JvmField val text: String) :
        ViewCommand<TransferFlightDetailsView>("setLabelText", AddToEndStrategy::class.java) {
        override fun apply(view: TransferFlightDetailsView) {
            view.setLabelText(text)
            getCurrentState(view).add(this)
        }

    }

    inner class SetAddressTextCommand(@JvmField val formattedAddress: String) :
        ViewCommand<TransferFlightDetailsView>("setAddressText", AddToEndStrategy::class.java) {
        override fun apply(view: TransferFlightDetailsView) {
            view.setAddressText(formattedAddress)
            getCurrentState(view).add(this)
        }

    }

    /**
     * Takes no arguments, yet each call still adds a separate queue entry, so two show calls
     * replay twice.
     */
    inner class ShowFlightDatesProgressCommand :
        ViewCommand<TransferFlightDetailsView>("showFlightDatesProgress" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.showFlightDatesProgress()
            getCurrentState(view).add(this)
        }
    }

    inner class HideFlightDatesProgressCommand :
        ViewCommand<TransferFlightDetailsView>("hideFlightDatesProgress" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.hideFlightDatesProgress()
            getCurrentState(view).add(this)
        }
    }

    /**
     * A Boolean field, so the queue holds one entry for each call, whatever the value.
     */
    inner class SetSelectEnabledCommand(@JvmField val enabled: Boolean) :
        ViewCommand<TransferFlightDetailsView>("setSelectEnabled" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.setSelectEnabled(enabled)
            getCurrentState(view).add(this)
        }
    }

    inner class SetFlightNumberCommand(@JvmField val flightNumber: String) :
        ViewCommand<TransferFlightDetailsView>("setFlightNumber" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.setFlightNumber(flightNumber)
            getCurrentState(view).add(this)
        }
    }

    /**
     * The constructor only assigns its arguments to fields, so replay passes the view the same
     * date and arrivalAirport objects that were given to onFlightDateSelected.
     */
    inner class OnFlightDateSelectedCommand(@JvmField val flightNumber: String,
                                            @JvmField val date: Date,
                                            @JvmField val arrivalAirport: Address,
                                            @JvmField val type: AirportTripType,
                                            @JvmField val counterpartAirport: String) :
        ViewCommand<TransferFlightDetailsView>("onFlightDateSelected" , OneExecutionStateStrategy::class.java){
        /**
         * The view gets onFlightDateSelected once, so whatever it does for a selection is not
         * run again on reattach.
         */
        override fun apply(view: TransferFlightDetailsView) {
            view.onFlightDateSelected(flightNumber, date, arrivalAirport, type, counterpartAirport)
            getCurrentState(view).add(this)
        }
    }

    /**
     * The position is passed on unchanged, with no range check anywhere in this class.
     */
    inner class SetSelectedDateCommand(@JvmField val position: Int) :
        ViewCommand<TransferFlightDetailsView>("setSelectedDate" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.setSelectedDate(position)
            getCurrentState(view).add(this)
        }
    }

    /**
     * Appended like the other label commands, so every date label text set so far is replayed in
     * order.
     */
    inner class SetDateLabelTextCommand(@JvmField val labelString: String) :
        ViewCommand<TransferFlightDetailsView>("setDateLabelText" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.setDateLabelText(labelString)
            getCurrentState(view).add(this)
        }
    }

    inner class ShowProgressCommand :
        ViewCommand<TransferFlightDetailsView>("showProgress" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.showProgress()
            getCurrentState(view).add(this)
        }
    }

    /**
     * Paired with ShowProgressCommand under a different tag, so neither command removes the other
     * from the queue.
     */
    inner class HideProgressCommand :
        ViewCommand<TransferFlightDetailsView>("hideProgress" , AddToEndStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.hideProgress()
            getCurrentState(view).add(this)
        }
    }

    /**
     * The field is named e, while the public method's parameter is named error, and apply hands e
     * to showError unchanged.
     */
    inner class ShowErrorCommand(@JvmField val e: BookingException) :
        ViewCommand<TransferFlightDetailsView>("showError" , OneExecutionStateStrategy::class.java){
        override fun apply(view: TransferFlightDetailsView) {
            view.showError(e)
            getCurrentState(view).add(this)
        }
    }
}
