/*
 * Records each call made on the confirm-booking view as a command object, keeps it in a queue, and
 * forwards it to every attached view, so a view that attaches later can be brought to the same
 * state by replaying the queue. Each interface method builds its command and passes it to the
 * shared mViewCommands queue through beforeApply, which lets the command's AddToEndStrategy append
 * it. If views are attached, the method then marks the command in each view's current-state set,
 * calls the real view method and finishes with afterApply. restoreState is the replay path: it
 * hands the queue to reapply, which runs each command's apply on the given view. All commands here
 * use AddToEndStrategy, so the queue holds one entry per call, in call order.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.google.android.gms.maps.model.LatLng;
import com.judopay.Judo;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.Reference;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * MvpViewState supplies mViews, the views currently attached, and getCurrentState(view), the
 * per-view set of commands already delivered to that view. Every dispatch method below and every
 * inner command's apply read these two, so the queue is shared while delivery is tracked for each
 * view separately.
 */
public class ConfirmBookingView$$State extends MvpViewState<ConfirmBookingView> implements ConfirmBookingView {
    /**
     * One queue for all views. A view that attached late and one that was present from the start
     * are told apart only by their current-state sets, not by separate queues.
     */
    private ViewCommands<ConfirmBookingView> mViewCommands = new ViewCommands<>();

    @Override
    public void setBookingExtrasVisible(boolean visible) {
        // A new command object is built for every call, even when the argument repeats, so two
        // calls with the same value become two queue entries and are both replayed.
        ConfirmBookingView$$State.SetBookingExtrasVisibleCommand setBookingExtrasVisibleCommand = new ConfirmBookingView$$State.SetBookingExtrasVisibleCommand(visible);
        // Queued before the attached-view check, so the call is kept even when no view exists yet.
        // Example: setBookingExtrasVisible(true) then setBookingExtrasVisible(false) while
        // detached leaves both commands in the queue, and a view attaching later replays true then
        // false, ending with false applied last.
        this.mViewCommands.beforeApply(setBookingExtrasVisibleCommand);
        // When no view is attached the method stops here, after queuing, so afterApply is reached
        // only on the path where at least one view received the call.
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            // The command is added to this view's current-state set before the view method runs,
            // which marks it as delivered, so a later restoreState for the same view skips it and
            // does not call the method a second time.
            getCurrentState(view).add(setBookingExtrasVisibleCommand);
            // The live call gets the original arguments, not the command's fields; both hold the
            // same values, so the live call and a replay behave alike.
            view.setBookingExtrasVisible(visible);
        }

        // Runs once after every attached view has been called, giving the strategy its second hook
        // on the same command.
        this.mViewCommands.afterApply(setBookingExtrasVisibleCommand);
    }

    /**
     * Same queue-then-dispatch sequence as above. The text is kept in the command's join field, so
     * a restored view receives every text ever passed here, in call order, and the last one is
     * applied last.
     */
    @Override
    public void showBookingExtras(String text) {
        ConfirmBookingView$$State.ShowBookingExtrasCommand showBookingExtrasCommand = new ConfirmBookingView$$State.ShowBookingExtrasCommand(text);
        this.mViewCommands.beforeApply(showBookingExtrasCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingExtrasCommand);
            view.showBookingExtras(text);
        }

        this.mViewCommands.afterApply(showBookingExtrasCommand);
    }

    /**
     * The notes text is stored in the command's additionalInstructions field; nothing here checks
     * for null or empty text, so either value is queued and replayed unchanged.
     */
    @Override
    public void showBookingNotes(String text) {
        ConfirmBookingView$$State.ShowBookingNotesCommand showBookingNotesCommand = new ConfirmBookingView$$State.ShowBookingNotesCommand(text);
        this.mViewCommands.beforeApply(showBookingNotesCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingNotesCommand);
            view.showBookingNotes(text);
        }

        this.mViewCommands.afterApply(showBookingNotesCommand);
    }

    /**
     * The Booking is stored by reference, so a replay passes the same object, with whatever state
     * it holds at replay time rather than at call time.
     */
    @Override
    public void openExtrasSelector(Booking booking) {
        ConfirmBookingView$$State.OpenExtrasSelectorCommand openExtrasSelectorCommand = new ConfirmBookingView$$State.OpenExtrasSelectorCommand(booking);
        this.mViewCommands.beforeApply(openExtrasSelectorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openExtrasSelectorCommand);
            view.openExtrasSelector(booking);
        }

        this.mViewCommands.afterApply(openExtrasSelectorCommand);
    }

    /**
     * Written with unqualified mViewCommands and mViews instead of this.-qualified names; both
     * refer to the same inherited and own fields, so the behaviour matches the other methods.
     */
    @Override
    public void openNotesEditor(String notes) {
        OpenNotesEditorCommand openNotesEditorCommand = new OpenNotesEditorCommand(notes);
        mViewCommands.beforeApply(openNotesEditorCommand);
        if(mViews == null || mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openNotesEditorCommand);
            view.openNotesEditor(notes);
        }

        mViewCommands.afterApply(openNotesEditorCommand);
    }

    /**
     * Has no arguments, yet each call still queues a separate command. Example: three calls while
     * no view is attached give three queue entries, and a view attaching later receives
     * openAddCreditCardActivity three times.
     */
    @Override
    public void openAddCreditCardActivity() {
        ConfirmBookingView$$State.OpenAddCreditCardActivityCommand openAddCreditCardActivityCommand = new ConfirmBookingView$$State.OpenAddCreditCardActivityCommand();
        this.mViewCommands.beforeApply(openAddCreditCardActivityCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openAddCreditCardActivityCommand);
            view.openAddCreditCardActivity();
        }

        this.mViewCommands.afterApply(openAddCreditCardActivityCommand);
    }

    /**
     * The command stays in the queue after delivery, so any view whose current-state set lacks it,
     * such as a view instance that attaches later, receives openConfirmedBooking again during
     * restoreState.
     */
    @Override
    public void openConfirmedBooking(Booking confirmedBooking) {
        ConfirmBookingView$$State.OpenConfirmedBookingCommand openConfirmedBookingCommand = new ConfirmBookingView$$State.OpenConfirmedBookingCommand(confirmedBooking);
        this.mViewCommands.beforeApply(openConfirmedBookingCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openConfirmedBookingCommand);
            view.openConfirmedBooking(confirmedBooking);
        }

        this.mViewCommands.afterApply(openConfirmedBookingCommand);
    }

    /**
     * All six arguments are captured in the command in the same order. expectedArrivalTime,
     * remoteId and linkSwitchEnabled are primitives and are fixed at call time, while bookingDate
     * and pickupStop are references whose contents are read again at replay.
     */
    @Override
    public void openPickupTimeSelector(BookingDate bookingDate, BookingStop pickupStop, int expectedArrivalTime, long remoteId, boolean linkSwitchEnabled, String departureAirport) {
        ConfirmBookingView$$State.OpenPickupTimeSelectorCommand openPickupTimeSelectorCommand = new ConfirmBookingView$$State.OpenPickupTimeSelectorCommand(bookingDate, pickupStop, expectedArrivalTime, remoteId, linkSwitchEnabled, departureAirport);
        this.mViewCommands.beforeApply(openPickupTimeSelectorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openPickupTimeSelectorCommand);
            view.openPickupTimeSelector(bookingDate, pickupStop, expectedArrivalTime, remoteId, linkSwitchEnabled, departureAirport);
        }

        this.mViewCommands.afterApply(openPickupTimeSelectorCommand);
    }

    /**
     * The visibility flag and its text travel together in one command, with the text stored as
     * caption, so a replay always pairs each flag with the text it was sent with.
     */
    @Override
    public void showLandingOptionVisible(boolean visible, String text) {
        ConfirmBookingView$$State.ShowLandingOptionVisibleCommand showLandingOptionVisibleCommand = new ConfirmBookingView$$State.ShowLandingOptionVisibleCommand(visible, text);
        this.mViewCommands.beforeApply(showLandingOptionVisibleCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showLandingOptionVisibleCommand);
            view.showLandingOptionVisible(visible, text);
        }

        this.mViewCommands.afterApply(showLandingOptionVisibleCommand);
    }

    /**
     * passengersNumber is stored as additionalPassengers and seatsNumber as maxSeats. This class
     * does no range checks, so any int, including zero or negative values, is queued and passed
     * through unchanged.
     */
    @Override
    public void openPassengersEditor(int passengersNumber, int seatsNumber) {
        ConfirmBookingView$$State.OpenPassengersEditorCommand openPassengersEditorCommand = new ConfirmBookingView$$State.OpenPassengersEditorCommand(passengersNumber, seatsNumber);
        this.mViewCommands.beforeApply(openPassengersEditorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openPassengersEditorCommand);
            view.openPassengersEditor(passengersNumber, seatsNumber);
        }

        this.mViewCommands.afterApply(openPassengersEditorCommand);
    }

    /**
     * The count is stored in the command's additionalPassengers field. Example:
     * showBookingPassengers(2) then showBookingPassengers(3) queues both, and a restored view sees
     * 2 first and then 3.
     */
    @Override
    public void showBookingPassengers(int number) {
        ConfirmBookingView$$State.ShowBookingPassengersCommand showBookingPassengersCommand = new ConfirmBookingView$$State.ShowBookingPassengersCommand(number);
        this.mViewCommands.beforeApply(showBookingPassengersCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingPassengersCommand);
            view.showBookingPassengers(number);
        }

        this.mViewCommands.afterApply(showBookingPassengersCommand);
    }

    /**
     * The Passenger argument is kept in the firstPassenger field. A null passenger is queued like
     * any other value, because this class never inspects arguments.
     */
    @Override
    public void openBookerEditor(Passenger passenger) {
        ConfirmBookingView$$State.OpenBookerEditorCommand openBookerEditorCommand = new ConfirmBookingView$$State.OpenBookerEditorCommand(passenger);
        this.mViewCommands.beforeApply(openBookerEditorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openBookerEditorCommand);
            view.openBookerEditor(passenger);
        }

        this.mViewCommands.afterApply(openBookerEditorCommand);
    }

    /**
     * The mobile argument is stored under the field name phone; at replay it is passed back in the
     * same position, so the view receives name, mobile and email in their original order.
     */
    @Override
    public void showBooker(String name, String mobile, String email) {
        ConfirmBookingView$$State.ShowBookerCommand showBookerCommand = new ConfirmBookingView$$State.ShowBookerCommand(name, mobile, email);
        this.mViewCommands.beforeApply(showBookerCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookerCommand);
            view.showBooker(name, mobile, email);
        }

        this.mViewCommands.afterApply(showBookerCommand);
    }

    /**
     * The selector argument is kept in the command's paymentMethod field and replayed as the
     * single argument of openMethodOfPaymentSelector.
     */
    @Override
    public void openMethodOfPaymentSelector(PaymentMethod selector) {
        ConfirmBookingView$$State.OpenMethodOfPaymentSelectorCommand openMethodOfPaymentSelectorCommand = new ConfirmBookingView$$State.OpenMethodOfPaymentSelectorCommand(selector);
        this.mViewCommands.beforeApply(openMethodOfPaymentSelectorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openMethodOfPaymentSelectorCommand);
            view.openMethodOfPaymentSelector(selector);
        }

        this.mViewCommands.afterApply(openMethodOfPaymentSelectorCommand);
    }

    /**
     * The stops list is stored by reference, not copied, so changes a caller makes to that list
     * after this call are what a later replay shows, not the contents at call time.
     */
    @Override
    public void showBookingStops(List<BookingStop> stops, boolean deletionEnabled) {
        ConfirmBookingView$$State.ShowBookingStopsCommand showBookingStopsCommand = new ConfirmBookingView$$State.ShowBookingStopsCommand(stops, deletionEnabled);
        this.mViewCommands.beforeApply(showBookingStopsCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingStopsCommand);
            view.showBookingStops(stops, deletionEnabled);
        }

        this.mViewCommands.afterApply(showBookingStopsCommand);
    }

    /**
     * Clearing the route is queued as a command and does not remove earlier route commands from
     * the queue. Example: showBookingRoute(a, b) followed by clearRoute() replays as a drawn route
     * and then a cleared one, in call order.
     */
    @Override
    public void clearRoute() {
        ConfirmBookingView$$State.ClearRouteCommand clearRouteCommand = new ConfirmBookingView$$State.ClearRouteCommand();
        this.mViewCommands.beforeApply(clearRouteCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(clearRouteCommand);
            view.clearRoute();
        }

        this.mViewCommands.afterApply(clearRouteCommand);
    }

    /**
     * The index argument is stored as stopOrder and the add flag as add; both are primitives, so
     * their values are fixed when the command is created.
     */
    @Override
    public void openStopSelector(Booking booking, BookingStop bookingStop, int index, boolean add) {
        ConfirmBookingView$$State.OpenStopSelectorCommand openStopSelectorCommand = new ConfirmBookingView$$State.OpenStopSelectorCommand(booking, bookingStop, index, add);
        this.mViewCommands.beforeApply(openStopSelectorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openStopSelectorCommand);
            view.openStopSelector(booking, bookingStop, index, add);
        }

        this.mViewCommands.afterApply(openStopSelectorCommand);
    }

    /**
     * Both the Booking and the services list are held by reference in the command and are handed
     * unchanged to the view on delivery and on replay.
     */
    @Override
    public void showBookingServicesSelector(Booking booking, List<BookingService> bookingServices) {
        ConfirmBookingView$$State.ShowBookingServicesSelectorCommand showBookingServicesSelectorCommand = new ConfirmBookingView$$State.ShowBookingServicesSelectorCommand(booking, bookingServices);
        this.mViewCommands.beforeApply(showBookingServicesSelectorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingServicesSelectorCommand);
            view.showBookingServicesSelector(booking, bookingServices);
        }

        this.mViewCommands.afterApply(showBookingServicesSelectorCommand);
    }

    /**
     * The Reference is stored as given, null included, and forwarded to openReferenceSelector on
     * every delivery.
     */
    @Override
    public void openReferenceSelector(Reference reference) {
        ConfirmBookingView$$State.OpenReferenceSelectorCommand openReferenceSelectorCommand = new ConfirmBookingView$$State.OpenReferenceSelectorCommand(reference);
        this.mViewCommands.beforeApply(openReferenceSelectorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openReferenceSelectorCommand);
            view.openReferenceSelector(reference);
        }

        this.mViewCommands.afterApply(openReferenceSelectorCommand);
    }

    /**
     * stopLocations is stored as stopPoints and path as routePoints. The two lists stay separate
     * fields, so a replay passes them in the original order.
     */
    @Override
    public void showBookingRoute(List<LatLng> stopLocations, List<LatLng> path) {
        ConfirmBookingView$$State.ShowBookingRouteCommand showBookingRouteCommand = new ConfirmBookingView$$State.ShowBookingRouteCommand(stopLocations, path);
        this.mViewCommands.beforeApply(showBookingRouteCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingRouteCommand);
            view.showBookingRoute(stopLocations, path);
        }

        this.mViewCommands.afterApply(showBookingRouteCommand);
    }

    /**
     * Name and description are kept as one command, so a replay never shows a name with the
     * description from a different call.
     */
    @Override
    public void showBookingService(String name, String description) {
        ConfirmBookingView$$State.ShowBookingServiceCommand showBookingServiceCommand = new ConfirmBookingView$$State.ShowBookingServiceCommand(name, description);
        this.mViewCommands.beforeApply(showBookingServiceCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingServiceCommand);
            view.showBookingService(name, description);
        }

        this.mViewCommands.afterApply(showBookingServiceCommand);
    }

    /**
     * Each toolbar text is queued. With AddToEndStrategy earlier texts are not replaced, so a
     * restored view steps through every text and ends on the last one sent.
     */
    @Override
    public void setToolbarText(String text) {
        ConfirmBookingView$$State.SetToolbarTextCommand setToolbarTextCommand = new ConfirmBookingView$$State.SetToolbarTextCommand(text);
        this.mViewCommands.beforeApply(setToolbarTextCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(setToolbarTextCommand);
            view.setToolbarText(text);
        }

        this.mViewCommands.afterApply(setToolbarTextCommand);
    }

    /**
     * The price argument is stored as priceString and replayed exactly as given; nothing here
     * recomputes or formats it.
     */
    @Override
    public void showBookingPrice(String price) {
        ConfirmBookingView$$State.ShowBookingPriceCommand showBookingPriceCommand = new ConfirmBookingView$$State.ShowBookingPriceCommand(price);
        this.mViewCommands.beforeApply(showBookingPriceCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingPriceCommand);
            view.showBookingPrice(price);
        }

        this.mViewCommands.afterApply(showBookingPriceCommand);
    }

    /**
     * The dialog's Booking is held by reference. Because the command remains queued, a view
     * attaching later is asked to show this dialog again during restoreState.
     */
    @Override
    public void showRevertChangesBookingDialog(Booking booking) {
        ConfirmBookingView$$State.ShowRevertChangesBookingDialogCommand showRevertChangesBookingDialogCommand = new ConfirmBookingView$$State.ShowRevertChangesBookingDialogCommand(booking);
        this.mViewCommands.beforeApply(showRevertChangesBookingDialogCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showRevertChangesBookingDialogCommand);
            view.showRevertChangesBookingDialog(booking);
        }

        this.mViewCommands.afterApply(showRevertChangesBookingDialogCommand);
    }

    /**
     * No arguments. Like the other commands, it remains queued after delivery and is replayed to
     * any view whose current-state set lacks it.
     */
    @Override
    public void cancel() {
        ConfirmBookingView$$State.CancelCommand cancelCommand = new ConfirmBookingView$$State.CancelCommand();
        this.mViewCommands.beforeApply(cancelCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(cancelCommand);
            view.cancel();
        }

        this.mViewCommands.afterApply(cancelCommand);
    }

    /**
     * The stop locations are stored in the stopPoints field by reference, the same field name
     * ShowBookingRouteCommand uses for its first list.
     */
    @Override
    public void showStopsOnMap(List<LatLng> stopLocations) {
        ConfirmBookingView$$State.ShowStopsOnMapCommand showStopsOnMapCommand = new ConfirmBookingView$$State.ShowStopsOnMapCommand(stopLocations);
        this.mViewCommands.beforeApply(showStopsOnMapCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showStopsOnMapCommand);
            view.showStopsOnMap(stopLocations);
        }

        this.mViewCommands.afterApply(showStopsOnMapCommand);
    }

    /**
     * initialAmount and totalPrice are stored as primitive doubles, so their values are fixed at
     * call time, while the LoyaltyCard is kept by reference.
     */
    @Override
    public void openPayByLoyaltyCardScreen(LoyaltyCard loyaltyCard, double initialAmount, double totalPrice) {
        ConfirmBookingView$$State.OpenPayByLoyaltyCardScreenCommand openPayByLoyaltyCardScreenCommand = new ConfirmBookingView$$State.OpenPayByLoyaltyCardScreenCommand(loyaltyCard, initialAmount, totalPrice);
        this.mViewCommands.beforeApply(openPayByLoyaltyCardScreenCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openPayByLoyaltyCardScreenCommand);
            view.openPayByLoyaltyCardScreen(loyaltyCard, initialAmount, totalPrice);
        }

        this.mViewCommands.afterApply(openPayByLoyaltyCardScreenCommand);
    }

    /**
     * Each visibility change is its own queue entry. Example: true then false replays as true then
     * false, leaving false as the last value applied.
     */
    @Override
    public void setPayByLoyaltyCardVisible(boolean visible) {
        ConfirmBookingView$$State.SetPayByLoyaltyCardVisibleCommand setPayByLoyaltyCardVisibleCommand = new ConfirmBookingView$$State.SetPayByLoyaltyCardVisibleCommand(visible);
        this.mViewCommands.beforeApply(setPayByLoyaltyCardVisibleCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(setPayByLoyaltyCardVisibleCommand);
            view.setPayByLoyaltyCardVisible(visible);
        }

        this.mViewCommands.afterApply(setPayByLoyaltyCardVisibleCommand);
    }

    /**
     * No arguments. Every call is queued, so a view attaching later receives performCall once for
     * each queued call not yet in its current-state set.
     */
    @Override
    public void performCall() {
        ConfirmBookingView$$State.PerformCallCommand performCallCommand = new ConfirmBookingView$$State.PerformCallCommand();
        this.mViewCommands.beforeApply(performCallCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(performCallCommand);
            view.performCall();
        }

        this.mViewCommands.afterApply(performCallCommand);
    }

    /**
     * The title string is stored in the command's title field and replayed unchanged.
     */
    @Override
    public void showPassengersAndExtrasTitle(String title) {
        ConfirmBookingView$$State.ShowPassengersAndExtrasTitleCommand showPassengersAndExtrasTitleCommand = new ConfirmBookingView$$State.ShowPassengersAndExtrasTitleCommand(title);
        this.mViewCommands.beforeApply(showPassengersAndExtrasTitleCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showPassengersAndExtrasTitleCommand);
            view.showPassengersAndExtrasTitle(title);
        }

        this.mViewCommands.afterApply(showPassengersAndExtrasTitleCommand);
    }

    /**
     * Same pattern as the other visibility setters: the boolean is captured at call time and
     * replayed in call order.
     */
    @Override
    public void setAddExtrasVisible(boolean visible) {
        ConfirmBookingView$$State.SetAddExtrasVisibleCommand setAddExtrasVisibleCommand = new ConfirmBookingView$$State.SetAddExtrasVisibleCommand(visible);
        this.mViewCommands.beforeApply(setAddExtrasVisibleCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(setAddExtrasVisibleCommand);
            view.setAddExtrasVisible(visible);
        }

        this.mViewCommands.afterApply(setAddExtrasVisibleCommand);
    }

    /**
     * The visible flag for the whole passenger-and-extras section is queued separately from
     * setPassengersVisible and setAddExtrasVisible, so replay runs all three in the order they
     * were called.
     */
    @Override
    public void setPassengerAndExtrasSectionVisible(boolean visible) {
        ConfirmBookingView$$State.SetPassengerAndExtrasSectionVisibleCommand setPassengerAndExtrasSectionVisibleCommand = new ConfirmBookingView$$State.SetPassengerAndExtrasSectionVisibleCommand(visible);
        this.mViewCommands.beforeApply(setPassengerAndExtrasSectionVisibleCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(setPassengerAndExtrasSectionVisibleCommand);
            view.setPassengerAndExtrasSectionVisible(visible);
        }

        this.mViewCommands.afterApply(setPassengerAndExtrasSectionVisibleCommand);
    }

    /**
     * The boolean is stored in the command's visible field; replay order follows call order across
     * all commands in the queue, not only those of this method.
     */
    @Override
    public void setPassengersVisible(boolean visible) {
        ConfirmBookingView$$State.SetPassengersVisibleCommand setPassengersVisibleCommand = new ConfirmBookingView$$State.SetPassengersVisibleCommand(visible);
        this.mViewCommands.beforeApply(setPassengersVisibleCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(setPassengersVisibleCommand);
            view.setPassengersVisible(visible);
        }

        this.mViewCommands.afterApply(setPassengersVisibleCommand);
    }

    /**
     * The flag is captured at call time, so later calls do not change what this queued entry
     * replays.
     */
    @Override
    public void setReferencesVisible(boolean visible) {
        ConfirmBookingView$$State.SetReferencesVisibleCommand setReferencesVisibleCommand = new ConfirmBookingView$$State.SetReferencesVisibleCommand(visible);
        this.mViewCommands.beforeApply(setReferencesVisibleCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(setReferencesVisibleCommand);
            view.setReferencesVisible(visible);
        }

        this.mViewCommands.afterApply(setReferencesVisibleCommand);
    }

    /**
     * The references list is stored by reference together with the clearBadReferences flag, which
     * is a primitive and fixed at call time.
     */
    @Override
    public void showBookingReferences(List<Reference> references, boolean clearBadReferences) {
        ConfirmBookingView$$State.ShowBookingReferencesCommand showBookingReferencesCommand = new ConfirmBookingView$$State.ShowBookingReferencesCommand(references, clearBadReferences);
        this.mViewCommands.beforeApply(showBookingReferencesCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showBookingReferencesCommand);
            view.showBookingReferences(references, clearBadReferences);
        }

        this.mViewCommands.afterApply(showBookingReferencesCommand);
    }

    /**
     * The parameter e is stored in the field bookingException, the opposite naming to
     * ShowErrorCommand, whose field is e; both are replayed unchanged.
     */
    @Override
    public void showNonModalError(BookingException e) {
        ConfirmBookingView$$State.ShowNonModalErrorCommand showNonModalErrorCommand = new ConfirmBookingView$$State.ShowNonModalErrorCommand(e);
        this.mViewCommands.beforeApply(showNonModalErrorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showNonModalErrorCommand);
            view.showNonModalError(e);
        }

        this.mViewCommands.afterApply(showNonModalErrorCommand);
    }

    /**
     * onNoErrors does not remove earlier error commands from the queue. Example:
     * showReferenceError(set) then onNoErrors() replays as the error and then onNoErrors, in that
     * order.
     */
    @Override
    public void onNoErrors() {
        ConfirmBookingView$$State.OnNoErrorsCommand onNoErrorsCommand = new ConfirmBookingView$$State.OnNoErrorsCommand();
        this.mViewCommands.beforeApply(onNoErrorsCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(onNoErrorsCommand);
            view.onNoErrors();
        }

        this.mViewCommands.afterApply(onNoErrorsCommand);
    }

    /**
     * The Set is stored by reference, so changes made to it after this call are visible when the
     * command is replayed.
     */
    @Override
    public void showReferenceError(Set<Reference> badReferences) {
        ConfirmBookingView$$State.ShowReferenceErrorCommand showReferenceErrorCommand = new ConfirmBookingView$$State.ShowReferenceErrorCommand(badReferences);
        this.mViewCommands.beforeApply(showReferenceErrorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showReferenceErrorCommand);
            view.showReferenceError(badReferences);
        }

        this.mViewCommands.afterApply(showReferenceErrorCommand);
    }

    /**
     * The Date is stored by reference and Date is mutable, so a replay passes the same object with
     * its value at replay time; the flight number String is passed unchanged.
     */
    @Override
    public void openTransferDetailsScreen(String flightNumber, Date scheduledArrivalDate) {
        ConfirmBookingView$$State.OpenTransferDetailsScreenCommand openTransferDetailsScreenCommand = new ConfirmBookingView$$State.OpenTransferDetailsScreenCommand(flightNumber, scheduledArrivalDate);
        this.mViewCommands.beforeApply(openTransferDetailsScreenCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openTransferDetailsScreenCommand);
            view.openTransferDetailsScreen(flightNumber, scheduledArrivalDate);
        }

        this.mViewCommands.afterApply(openTransferDetailsScreenCommand);
    }

    /**
     * stopOrder is a primitive captured at call time; the Booking and BookingStop are held by
     * reference.
     */
    @Override
    public void openAddMissingStopSelector(Booking booking, BookingStop bookingStop, int stopOrder) {
        ConfirmBookingView$$State.OpenAddMissingStopSelectorCommand openAddMissingStopSelectorCommand = new ConfirmBookingView$$State.OpenAddMissingStopSelectorCommand(booking, bookingStop, stopOrder);
        this.mViewCommands.beforeApply(openAddMissingStopSelectorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openAddMissingStopSelectorCommand);
            view.openAddMissingStopSelector(booking, bookingStop, stopOrder);
        }

        this.mViewCommands.afterApply(openAddMissingStopSelectorCommand);
    }

    /**
     * The enabled flag is queued like the visibility flags; a restored view applies every queued
     * value in order, ending on the last one sent.
     */
    @Override
    public void setPickupTimeEnabled(boolean enabled) {
        ConfirmBookingView$$State.SetPickupTimeEnabledCommand setPickupTimeEnabledCommand = new ConfirmBookingView$$State.SetPickupTimeEnabledCommand(enabled);
        this.mViewCommands.beforeApply(setPickupTimeEnabledCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(setPickupTimeEnabledCommand);
            view.setPickupTimeEnabled(enabled);
        }

        this.mViewCommands.afterApply(setPickupTimeEnabledCommand);
    }

    /**
     * The Judo object stays referenced by the queued command for as long as the command is in the
     * queue, and it is passed again to any view that has not yet received it.
     */
    @Override
    public void openPaymentScreen(Judo judo) {
        ConfirmBookingView$$State.OpenPaymentScreenCommand openPaymentScreenCommand = new ConfirmBookingView$$State.OpenPaymentScreenCommand(judo);
        this.mViewCommands.beforeApply(openPaymentScreenCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openPaymentScreenCommand);
            view.openPaymentScreen(judo);
        }

        this.mViewCommands.afterApply(openPaymentScreenCommand);
    }

    /**
     * Uses the same Judo type as openPaymentScreen but a different command class and tag, so the
     * two calls are queued and replayed as separate entries.
     */
    @Override
    public void openPreAuthScreen(Judo judo) {
        ConfirmBookingView$$State.OpenPreAuthScreenCommand openPreAuthScreenCommand = new ConfirmBookingView$$State.OpenPreAuthScreenCommand(judo);
        this.mViewCommands.beforeApply(openPreAuthScreenCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(openPreAuthScreenCommand);
            view.openPreAuthScreen(judo);
        }

        this.mViewCommands.afterApply(openPreAuthScreenCommand);
    }

    /**
     * The message text is stored in the message field and replayed as given.
     */
    @Override
    public void showPreAuthMessage(String message) {
        ConfirmBookingView$$State.ShowPreAuthMessageCommand showPreAuthMessageCommand = new ConfirmBookingView$$State.ShowPreAuthMessageCommand(message);
        this.mViewCommands.beforeApply(showPreAuthMessageCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showPreAuthMessageCommand);
            view.showPreAuthMessage(message);
        }

        this.mViewCommands.afterApply(showPreAuthMessageCommand);
    }

    /**
     * Progress commands are queued like any other. Example: showProgress() then hideProgress()
     * while no view is attached leaves both queued, and a view attaching later runs show and then
     * hide, ending with progress hidden.
     */
    @Override
    public void showProgress() {
        ConfirmBookingView$$State.ShowProgressCommand showProgressCommand = new ConfirmBookingView$$State.ShowProgressCommand();
        this.mViewCommands.beforeApply(showProgressCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showProgressCommand);
            view.showProgress();
        }

        this.mViewCommands.afterApply(showProgressCommand);
    }

    /**
     * hideProgress does not take the matching showProgress out of the queue; the pair stays, and
     * replay order keeps the final state correct.
     */
    @Override
    public void hideProgress() {
        ConfirmBookingView$$State.HideProgressCommand hideProgressCommand = new ConfirmBookingView$$State.HideProgressCommand();
        this.mViewCommands.beforeApply(hideProgressCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(hideProgressCommand);
            view.hideProgress();
        }

        this.mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * The exception is stored in the command's e field and handed back to showError unchanged on
     * replay.
     */
    @Override
    public void showError(BookingException bookingException) {
        ConfirmBookingView$$State.ShowErrorCommand showErrorCommand = new ConfirmBookingView$$State.ShowErrorCommand(bookingException);
        this.mViewCommands.beforeApply(showErrorCommand);
        if(this.mViews == null || this.mViews.isEmpty()) {
            return;
        }

        Iterator<ConfirmBookingView> iterator = this.mViews.iterator();

        while(iterator.hasNext()) {
            ConfirmBookingView view = iterator.next();
            getCurrentState(view).add(showErrorCommand);
            view.showError(bookingException);
        }

        this.mViewCommands.afterApply(showErrorCommand);
    }

    /**
     * Called with a view and the set of commands it has already received; it is the only path by
     * which queued commands reach a view apart from the live calls above.
     */
    @Override
    public void restoreState(ConfirmBookingView view, Set<ViewCommand<ConfirmBookingView>> currentState) {
        // With nothing queued there is nothing to replay, so the view is left as it is.
        if(this.mViewCommands.isEmpty()) {
            return;
        }

        // reapply is given currentState so that commands already recorded for this view are
        // skipped; the rest run through their apply methods, which add themselves to the view's
        // set.
        this.mViewCommands.reapply(view, currentState);
    }

    /**
     * Each command is an inner, non-static class, so its apply can reach the enclosing state's
     * getCurrentState through ConfirmBookingView$$State.this.
     */
    public class ShowErrorCommand extends ViewCommand<ConfirmBookingView> {
       public final BookingException e;

        /**
         * Package-private constructor, so commands are created by the dispatch methods of this
         * class and its package.
         */
        ShowErrorCommand(BookingException bookingException) {
            // The tag matches the view method name and is paired with AddToEndStrategy, which
            // appends the command whatever its tag.
            super("showError", AddToEndStrategy.class);
            this.e = bookingException;
        }

        /**
         * Used during replay: it calls the view first and then records itself as delivered, the
         * reverse of the order in the dispatch methods.
         */
        @Override
        public void apply(ConfirmBookingView view) {
            view.showError(e);
            // The qualified ConfirmBookingView$$State.this is needed because getCurrentState
            // belongs to the enclosing object, not to the command.
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * No fields; replaying it only calls hideProgress and records the command for that view.
     */
    public class HideProgressCommand extends ViewCommand<ConfirmBookingView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.hideProgress();
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * No fields. Paired in practice with HideProgressCommand only by queue order, since neither
     * command looks at the other.
     */
    public class ShowProgressCommand extends ViewCommand<ConfirmBookingView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showProgress();
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the enabled flag captured when setPickupTimeEnabled was called.
     */
    public class SetPickupTimeEnabledCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean enabled;

        SetPickupTimeEnabledCommand(boolean enabled) {
            super("setPickupTimeEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setPickupTimeEnabled(enabled);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the message string for showPreAuthMessage.
     */
    public class ShowPreAuthMessageCommand extends ViewCommand<ConfirmBookingView> {
       public final String message;

        ShowPreAuthMessageCommand(String message) {
            super("showPreAuthMessage", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showPreAuthMessage(message);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Keeps the Judo reference for openPreAuthScreen; the object is read again at replay.
     */
    public class OpenPreAuthScreenCommand extends ViewCommand<ConfirmBookingView> {
       public final Judo judo;

        OpenPreAuthScreenCommand(Judo judo) {
            super("openPreAuthScreen", AddToEndStrategy.class);
            this.judo = judo;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openPreAuthScreen(judo);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Keeps the Judo reference for openPaymentScreen under the tag openPaymentScreen, distinct
     * from the pre-auth command.
     */
    public class OpenPaymentScreenCommand extends ViewCommand<ConfirmBookingView> {
       public final Judo judo;

        OpenPaymentScreenCommand(Judo judo) {
            super("openPaymentScreen", AddToEndStrategy.class);
            this.judo = judo;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openPaymentScreen(judo);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Three fields mirror the three arguments in order; the two doubles are copies of the values
     * at call time.
     */
    public class OpenPayByLoyaltyCardScreenCommand extends ViewCommand<ConfirmBookingView> {
       public final LoyaltyCard loyaltyCard;
       public final double initialAmount;
       public final double totalPrice;

        OpenPayByLoyaltyCardScreenCommand(LoyaltyCard loyaltyCard, double initialAmount, double totalPrice) {
            super("openPayByLoyaltyCardScreen", AddToEndStrategy.class);
            this.loyaltyCard = loyaltyCard;
            this.initialAmount = initialAmount;
            this.totalPrice = totalPrice;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openPayByLoyaltyCardScreen(loyaltyCard, initialAmount, totalPrice);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the boolean for setPayByLoyaltyCardVisible.
     */
    public class SetPayByLoyaltyCardVisibleCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean visible;

        SetPayByLoyaltyCardVisibleCommand(boolean visible) {
            super("setPayByLoyaltyCardVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setPayByLoyaltyCardVisible(visible);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Stores booking, stop and stopOrder; the int is fixed at call time and the other two are
     * references.
     */
    public class OpenAddMissingStopSelectorCommand extends ViewCommand<ConfirmBookingView> {
       public final Booking booking;
       public final BookingStop bookingStop;
       public final int stopOrder;

        OpenAddMissingStopSelectorCommand(Booking booking, BookingStop bookingStop, int stopOrder) {
            super("openAddMissingStopSelector", AddToEndStrategy.class);
            this.booking = booking;
            this.bookingStop = bookingStop;
            this.stopOrder = stopOrder;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openAddMissingStopSelector(booking, bookingStop, stopOrder);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * flightNumber and scheduledArrivalDate are kept as passed, the Date as a shared mutable
     * reference.
     */
    public class OpenTransferDetailsScreenCommand extends ViewCommand<ConfirmBookingView> {
       public final String flightNumber;
       public final Date scheduledArrivalDate;

        OpenTransferDetailsScreenCommand(String flightNumber, Date scheduledArrivalDate) {
            super("openTransferDetailsScreen", AddToEndStrategy.class);
            this.flightNumber = flightNumber;
            this.scheduledArrivalDate = scheduledArrivalDate;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openTransferDetailsScreen(flightNumber, scheduledArrivalDate);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the badReferences set by reference.
     */
    public class ShowReferenceErrorCommand extends ViewCommand<ConfirmBookingView> {
       public final Set<Reference> badReferences;

        ShowReferenceErrorCommand(Set<Reference> badReferences) {
            super("showReferenceError", AddToEndStrategy.class);
            this.badReferences = badReferences;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showReferenceError(badReferences);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * No fields; apply only calls onNoErrors and records the command.
     */
    public class OnNoErrorsCommand extends ViewCommand<ConfirmBookingView> {
        OnNoErrorsCommand() {
            super("onNoErrors", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.onNoErrors();
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field bookingException holds the argument named e in the dispatch method.
     */
    public class ShowNonModalErrorCommand extends ViewCommand<ConfirmBookingView> {
       public final BookingException bookingException;

        ShowNonModalErrorCommand(BookingException bookingException) {
            super("showNonModalError", AddToEndStrategy.class);
            this.bookingException = bookingException;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showNonModalError(bookingException);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the list and the clearBadReferences flag in the order the view method expects.
     */
    public class ShowBookingReferencesCommand extends ViewCommand<ConfirmBookingView> {
       public final List<Reference> references;
       public final boolean clearBadReferences;

        ShowBookingReferencesCommand(List<Reference> references, boolean clearBadReferences) {
            super("showBookingReferences", AddToEndStrategy.class);
            this.references = references;
            this.clearBadReferences = clearBadReferences;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingReferences(references, clearBadReferences);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the boolean for setReferencesVisible.
     */
    public class SetReferencesVisibleCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean visible;

        SetReferencesVisibleCommand(boolean visible) {
            super("setReferencesVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setReferencesVisible(visible);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the boolean for setPassengersVisible.
     */
    public class SetPassengersVisibleCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean visible;

        SetPassengersVisibleCommand(boolean visible) {
            super("setPassengersVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setPassengersVisible(visible);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the boolean for setPassengerAndExtrasSectionVisible.
     */
    public class SetPassengerAndExtrasSectionVisibleCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean visible;

        SetPassengerAndExtrasSectionVisibleCommand(boolean visible) {
            super("setPassengerAndExtrasSectionVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setPassengerAndExtrasSectionVisible(visible);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the boolean for setAddExtrasVisible.
     */
    public class SetAddExtrasVisibleCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean visible;

        SetAddExtrasVisibleCommand(boolean visible) {
            super("setAddExtrasVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setAddExtrasVisible(visible);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the title string.
     */
    public class ShowPassengersAndExtrasTitleCommand extends ViewCommand<ConfirmBookingView> {
       public final String title;

        ShowPassengersAndExtrasTitleCommand(String title) {
            super("showPassengersAndExtrasTitle", AddToEndStrategy.class);
            this.title = title;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showPassengersAndExtrasTitle(title);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * No fields; each queued instance triggers one performCall at replay.
     */
    public class PerformCallCommand extends ViewCommand<ConfirmBookingView> {
        PerformCallCommand() {
            super("performCall", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.performCall();
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field stopPoints holds the list the dispatch method received as stopLocations.
     */
    public class ShowStopsOnMapCommand extends ViewCommand<ConfirmBookingView> {
       public final List<LatLng> stopPoints;

        ShowStopsOnMapCommand(List<LatLng> stopLocations) {
            super("showStopsOnMap", AddToEndStrategy.class);
            this.stopPoints = stopLocations;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showStopsOnMap(stopPoints);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * No fields; each queued instance triggers one cancel at replay.
     */
    public class CancelCommand extends ViewCommand<ConfirmBookingView> {
        CancelCommand() {
            super("cancel", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.cancel();
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the Booking passed to showRevertChangesBookingDialog.
     */
    public class ShowRevertChangesBookingDialogCommand extends ViewCommand<ConfirmBookingView> {
       public final Booking booking;

        ShowRevertChangesBookingDialogCommand(Booking booking) {
            super("showRevertChangesBookingDialog", AddToEndStrategy.class);
            this.booking = booking;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showRevertChangesBookingDialog(booking);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field priceString holds the price argument.
     */
    public class ShowBookingPriceCommand extends ViewCommand<ConfirmBookingView> {
       public final String priceString;

        ShowBookingPriceCommand(String price) {
            super("showBookingPrice", AddToEndStrategy.class);
            this.priceString = price;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingPrice(priceString);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the toolbar text.
     */
    public class SetToolbarTextCommand extends ViewCommand<ConfirmBookingView> {
       public final String text;

        SetToolbarTextCommand(String text) {
            super("setToolbarText", AddToEndStrategy.class);
            this.text = text;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setToolbarText(text);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds name and description as one pair.
     */
    public class ShowBookingServiceCommand extends ViewCommand<ConfirmBookingView> {
       public final String name;
       public final String description;

        ShowBookingServiceCommand(String name, String description) {
            super("showBookingService", AddToEndStrategy.class);
            this.name = name;
            this.description = description;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingService(name, description);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * stopPoints and routePoints hold stopLocations and path respectively and are replayed in that
     * order.
     */
    public class ShowBookingRouteCommand extends ViewCommand<ConfirmBookingView> {
       public final List<LatLng> stopPoints;
       public final List<LatLng> routePoints;

        ShowBookingRouteCommand(List<LatLng> stopLocations, List<LatLng> path) {
            super("showBookingRoute", AddToEndStrategy.class);
            this.stopPoints = stopLocations;
            this.routePoints = path;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingRoute(stopPoints, routePoints);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the Reference for openReferenceSelector.
     */
    public class OpenReferenceSelectorCommand extends ViewCommand<ConfirmBookingView> {
       public final Reference reference;

        OpenReferenceSelectorCommand(Reference reference) {
            super("openReferenceSelector", AddToEndStrategy.class);
            this.reference = reference;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openReferenceSelector(reference);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field stopOrder holds the index argument and add holds the boolean flag.
     */
    public class OpenStopSelectorCommand extends ViewCommand<ConfirmBookingView> {
       public final Booking booking;
       public final BookingStop bookingStop;
       public final int stopOrder;
       public final boolean add;

        OpenStopSelectorCommand(Booking booking, BookingStop bookingStop, int index, boolean add) {
            super("openStopSelector", AddToEndStrategy.class);
            this.booking = booking;
            this.bookingStop = bookingStop;
            this.stopOrder = index;
            this.add = add;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openStopSelector(booking, bookingStop, stopOrder, add);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * No fields; replaying it only calls clearRoute and records the command.
     */
    public class ClearRouteCommand extends ViewCommand<ConfirmBookingView> {
        ClearRouteCommand() {
            super("clearRoute", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.clearRoute();
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the stops list by reference and the deletionEnabled flag by value.
     */
    public class ShowBookingStopsCommand extends ViewCommand<ConfirmBookingView> {
       public final List<BookingStop> stops;
       public final boolean deletionEnabled;

        ShowBookingStopsCommand(List<BookingStop> stops, boolean deletionEnabled) {
            super("showBookingStops", AddToEndStrategy.class);
            this.stops = stops;
            this.deletionEnabled = deletionEnabled;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingStops(stops, deletionEnabled);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field paymentMethod holds the selector argument.
     */
    public class OpenMethodOfPaymentSelectorCommand extends ViewCommand<ConfirmBookingView> {
       public final PaymentMethod paymentMethod;

        OpenMethodOfPaymentSelectorCommand(PaymentMethod selector) {
            super("openMethodOfPaymentSelector", AddToEndStrategy.class);
            this.paymentMethod = selector;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openMethodOfPaymentSelector(paymentMethod);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field phone holds the mobile argument.
     */
    public class ShowBookerCommand extends ViewCommand<ConfirmBookingView> {
       public final String name;
       public final String phone;
       public final String email;

        ShowBookerCommand(String name, String mobile, String email) {
            super("showBooker", AddToEndStrategy.class);
            this.name = name;
            this.phone = mobile;
            this.email = email;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBooker(name, phone, email);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field firstPassenger holds the passenger argument.
     */
    public class OpenBookerEditorCommand extends ViewCommand<ConfirmBookingView> {
       public final Passenger firstPassenger;

        OpenBookerEditorCommand(Passenger passenger) {
            super("openBookerEditor", AddToEndStrategy.class);
            this.firstPassenger = passenger;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openBookerEditor(firstPassenger);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field additionalPassengers holds the number argument.
     */
    public class ShowBookingPassengersCommand extends ViewCommand<ConfirmBookingView> {
       public final int additionalPassengers;

        ShowBookingPassengersCommand(int number) {
            super("showBookingPassengers", AddToEndStrategy.class);
            this.additionalPassengers = number;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingPassengers(additionalPassengers);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * additionalPassengers holds passengersNumber and maxSeats holds seatsNumber.
     */
    public class OpenPassengersEditorCommand extends ViewCommand<ConfirmBookingView> {
       public final int additionalPassengers;
       public final int maxSeats;

        OpenPassengersEditorCommand(int passengersNumber, int seatsNumber) {
            super("openPassengersEditor", AddToEndStrategy.class);
            this.additionalPassengers = passengersNumber;
            this.maxSeats = seatsNumber;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openPassengersEditor(additionalPassengers, maxSeats);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field caption holds the text argument.
     */
    public class ShowLandingOptionVisibleCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean visible;
       public final String caption;

        ShowLandingOptionVisibleCommand(boolean visible, String text) {
            super("showLandingOptionVisible", AddToEndStrategy.class);
            this.visible = visible;
            this.caption = text;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showLandingOptionVisible(visible, caption);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Six fields mirror the six arguments of openPickupTimeSelector in the same order.
     */
    public class OpenPickupTimeSelectorCommand extends ViewCommand<ConfirmBookingView> {
       public final BookingDate bookingDate;
       public final BookingStop pickupStop;
       public final int expectedArrivalTime;
       public final long remoteId;
       public final boolean linkSwitchEnabled;
       public final String departureAirport;

        OpenPickupTimeSelectorCommand(BookingDate bookingDate, BookingStop pickupStop, int expectedArrivalTime, long remoteId, boolean linkSwitchEnabled, String departureAirport) {
            super("openPickupTimeSelector", AddToEndStrategy.class);
            this.bookingDate = bookingDate;
            this.pickupStop = pickupStop;
            this.expectedArrivalTime = expectedArrivalTime;
            this.remoteId = remoteId;
            this.linkSwitchEnabled = linkSwitchEnabled;
            this.departureAirport = departureAirport;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openPickupTimeSelector(bookingDate, pickupStop, expectedArrivalTime, remoteId, linkSwitchEnabled, departureAirport);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the boolean for setBookingExtrasVisible.
     */
    public class SetBookingExtrasVisibleCommand extends ViewCommand<ConfirmBookingView> {
       public final boolean visible;

        SetBookingExtrasVisibleCommand(boolean visible) {
            super("setBookingExtrasVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.setBookingExtrasVisible(visible);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field join holds the text argument.
     */
    public class ShowBookingExtrasCommand extends ViewCommand<ConfirmBookingView> {
       public final String join;

        ShowBookingExtrasCommand(String text) {
            super("showBookingExtras", AddToEndStrategy.class);
            this.join = text;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingExtras(join);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field additionalInstructions holds the text argument.
     */
    public class ShowBookingNotesCommand extends ViewCommand<ConfirmBookingView> {
       public final String additionalInstructions;

        ShowBookingNotesCommand(String text) {
            super("showBookingNotes", AddToEndStrategy.class);
            this.additionalInstructions = text;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingNotes(additionalInstructions);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Field additionalInstructions holds the notes argument, the same field name
     * ShowBookingNotesCommand uses.
     */
    public class OpenNotesEditorCommand extends ViewCommand<ConfirmBookingView> {
       public final String additionalInstructions;

        OpenNotesEditorCommand(String notes) {
            super("openNotesEditor", AddToEndStrategy.class);
            this.additionalInstructions = notes;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openNotesEditor(additionalInstructions);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the Booking for openExtrasSelector.
     */
    public class OpenExtrasSelectorCommand extends ViewCommand<ConfirmBookingView> {
       public final Booking booking;

        OpenExtrasSelectorCommand(Booking booking) {
            super("openExtrasSelector", AddToEndStrategy.class);
            this.booking = booking;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openExtrasSelector(booking);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the Booking and the services list.
     */
    public class ShowBookingServicesSelectorCommand extends ViewCommand<ConfirmBookingView> {
       public final Booking booking;
       public final List<BookingService> bookingServices;

        ShowBookingServicesSelectorCommand(Booking booking, List<BookingService> bookingServices) {
            super("showBookingServicesSelector", AddToEndStrategy.class);
            this.booking = booking;
            this.bookingServices = bookingServices;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.showBookingServicesSelector(booking, bookingServices);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * Holds the confirmed Booking.
     */
    public class OpenConfirmedBookingCommand extends ViewCommand<ConfirmBookingView> {
       public final Booking confirmedBooking;

        OpenConfirmedBookingCommand(Booking confirmedBooking) {
            super("openConfirmedBooking", AddToEndStrategy.class);
            this.confirmedBooking = confirmedBooking;
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openConfirmedBooking(confirmedBooking);
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }

    /**
     * No fields; each queued instance triggers one openAddCreditCardActivity at replay.
     */
    public class OpenAddCreditCardActivityCommand extends ViewCommand<ConfirmBookingView> {
        OpenAddCreditCardActivityCommand() {
            super("openAddCreditCardActivity", AddToEndStrategy.class);
        }

        @Override
        public void apply(ConfirmBookingView view) {
            view.openAddCreditCardActivity();
            ConfirmBookingView$$State.this.getCurrentState(view).add(this);
        }
    }
}
