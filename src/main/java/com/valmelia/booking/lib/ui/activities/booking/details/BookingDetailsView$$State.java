/*
 * Records each call made on the booking details view as a command object and forwards it to each
 * attached view, so that a view which attaches later, or is recreated, can be brought up to date
 * by replaying the recorded commands. Each view method wraps its arguments in a matching nested
 * command and records it in the shared mViewCommands history through beforeApply. It then marks
 * the command as applied in each live view's current-state set, calls the real view method, and
 * finishes with afterApply. restoreState replays the history through reapply, and each command's
 * apply repeats the view call and marks itself as applied. Every command uses AddToEndStrategy.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingStop;

import java.util.List;
import java.util.Set;

/**
 * Sits between the presenter and the real views. The presenter calls these methods as if they went
 * to a single view. The inherited mViews holds the views attached at that moment, which may be
 * none.
 */
public class BookingDetailsView$$State extends MvpViewState<BookingDetailsView> implements BookingDetailsView {
    /**
     * One history of commands shared by all attached views and never reassigned. beforeApply
     * records each new command here before any view sees it, and that is what lets restoreState
     * bring a view attached later up to date.
     */
    private ViewCommands<BookingDetailsView> mViewCommands = new ViewCommands<>();

    /**
     * Called with a view being attached and the set of commands that view has already received.
     * reapply walks the history in order and applies only the commands missing from currentState.
     * For example, a view that already saw the first two of five recorded commands gets the
     * remaining three, in their original order.
     */
    @Override
    public void restoreState(BookingDetailsView mvpView, Set<ViewCommand<BookingDetailsView>> currentState) {
        // With no recorded commands there is nothing to replay, so the view is left exactly as it
        // is.
        if (mViewCommands.isEmpty()) {
            return;
        }

        mViewCommands.reapply(mvpView, currentState);
    }

    /**
     * Every view method below follows this same sequence: wrap the arguments in a command, record
     * it in the history, then deliver it to each live view.
     */
    @Override
    public void showBookingNotes(String notes) {
        BookingDetailsView$$State.ShowBookingNotesCommand command = new BookingDetailsView$$State.ShowBookingNotesCommand(notes);
        // Recording happens before the attached-view check, so the call is kept even when no view
        // is present. Under AddToEndStrategy the command is appended to the end of the history.
        mViewCommands.beforeApply(command);

        // With no attached view the method returns right after recording and skips afterApply. The
        // notes then reach the next view that attaches, through restoreState.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            // The command is marked as applied for this view before the view is called. This keeps
            // a later restoreState for the same view from delivering it a second time.
            getCurrentState(view).add(command);
            view.showBookingNotes(notes);
        }

        // Gives the strategy its after-delivery step once every live view has been called. It runs
        // only when at least one view was attached.
        mViewCommands.afterApply(command);
    }

    /**
     * The count is stored as an int in the command. For example, calls with 1, 2 and 2 leave three
     * entries, which replay in that order and end at 2.
     */
    @Override
    public void showBookingPassengers(int passengersCount) {
        BookingDetailsView$$State.ShowBookingPassengersCommand command = new BookingDetailsView$$State.ShowBookingPassengersCommand(passengersCount);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingPassengers(passengersCount);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * All three contact strings travel together in one command. A replay therefore never pairs a
     * name from one call with a phone number or email from another.
     */
    @Override
    public void showBooker(String name, String phone, String email) {
        BookingDetailsView$$State.ShowBookerCommand command = new BookingDetailsView$$State.ShowBookerCommand(name, phone, email);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showBooker(name, phone, email);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The command keeps the list reference it was given, and no copy is made here. A replay
     * therefore passes whatever that list holds at replay time, together with the deletionEnabled
     * flag from this call.
     */
    @Override
    public void showBookingStops(List<BookingStop> stops, boolean deletionEnabled) {
        BookingDetailsView$$State.ShowBookingStopsCommand command = new BookingDetailsView$$State.ShowBookingStopsCommand(stops, deletionEnabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingStops(stops, deletionEnabled);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Name and description are captured as a pair and handed back unchanged on replay. A null
     * argument is replayed as null, because nothing here checks the values.
     */
    @Override
    public void showBookingService(String name, String description) {
        BookingDetailsView$$State.ShowBookingServiceCommand command = new BookingDetailsView$$State.ShowBookingServiceCommand(name, description);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showBookingService(name, description);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The date string and the isAsap flag are replayed together, so the flag always stays tied to
     * the date it was sent with.
     */
    @Override
    public void showPickupTime(String date, boolean isAsap) {
        BookingDetailsView$$State.ShowPickupTimeCommand command = new BookingDetailsView$$State.ShowPickupTimeCommand(date, isAsap);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showPickupTime(date, isAsap);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Toggle calls are not merged. Calls with true, false and true leave three commands, and a
     * replay applies all three in order, so the view ends visible.
     */
    @Override
    public void setAddStopOrNotesVisible(boolean visible) {
        BookingDetailsView$$State.SetAddStopOrNotesVisibleCommand command = new BookingDetailsView$$State.SetAddStopOrNotesVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setAddStopOrNotesVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * No view receives this value until one is attached. Once a view attaches, restoreState
     * delivers the value in its recorded position relative to the other calls.
     */
    @Override
    public void setDividersVisible(boolean visible) {
        BookingDetailsView$$State.SetDividersVisibleCommand command = new BookingDetailsView$$State.SetDividersVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setDividersVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Recorded separately from the message and span commands that follow. Replay order follows the
     * order in which the presenter made these calls, so a message set before the note is shown is
     * also replayed before it.
     */
    @Override
    public void setMoreVehiclesNoteVisibility(boolean visible) {
        BookingDetailsView$$State.SetMoreVehiclesNoteVisibilityCommand command = new BookingDetailsView$$State.SetMoreVehiclesNoteVisibilityCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setMoreVehiclesNoteVisibility(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each message is a separate entry. After two calls, a replay sets the first message and then
     * the second, leaving the later one on screen.
     */
    @Override
    public void setMoreVehiclesNoteMessage(String message) {
        BookingDetailsView$$State.SetMoreVehiclesNoteMessageCommand command = new BookingDetailsView$$State.SetMoreVehiclesNoteMessageCommand(message);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setMoreVehiclesNoteMessage(message);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * start and end are stored as given, with no range check. A call with 4 and 10 replays as
     * exactly 4 and 10, whether or not those positions fit the message recorded earlier.
     */
    @Override
    public void setMoreVehiclesNoteSpanBorders(int start, int end) {
        BookingDetailsView$$State.SetMoreVehiclesNoteSpanBordersCommand command = new BookingDetailsView$$State.SetMoreVehiclesNoteSpanBordersCommand(start, end);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setMoreVehiclesNoteSpanBorders(start, end);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The enabled flag is recorded in call order, alongside the display calls. A view attached
     * later receives any disable and re-enable calls in the sequence they were made.
     */
    @Override
    public void setBookingDetailsEnabled(boolean enabled) {
        BookingDetailsView$$State.SetBookingDetailsEnabledCommand command = new BookingDetailsView$$State.SetBookingDetailsEnabledCommand(enabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setBookingDetailsEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Recorded independently of the flight information text. A text call made while this flag was
     * false is still replayed, before or after the flag according to call order.
     */
    @Override
    public void setFlightInformationVisible(boolean visible) {
        BookingDetailsView$$State.SetFlightInformationVisibleCommand command = new BookingDetailsView$$State.SetFlightInformationVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setFlightInformationVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Forwards under the interface's own method name, and the command's tag string matches that
     * name character for character.
     */
    @Override
    public void setFlighStatusVisible(boolean visible) {
        BookingDetailsView$$State.SetFlighStatusVisibleCommand command = new BookingDetailsView$$State.SetFlighStatusVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setFlighStatusVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The information string is kept as given and reaches each live view, and later each newly
     * attached view, unchanged.
     */
    @Override
    public void showFlightInformation(String information) {
        BookingDetailsView$$State.ShowFlightInformationCommand command = new BookingDetailsView$$State.ShowFlightInformationCommand(information);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showFlightInformation(information);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The time text is stored unchanged. Any formatting is done before this call, and a replay
     * repeats the same string.
     */
    @Override
    public void showExtraFlightTime(String time) {
        BookingDetailsView$$State.ShowExtraFlightTimeCommand command = new BookingDetailsView$$State.ShowExtraFlightTimeCommand(time);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showExtraFlightTime(time);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Takes a CharSequence rather than a String, and the command keeps that same object. Whatever
     * styling the object carries is what the view receives again on replay.
     */
    @Override
    public void showConfirmationNote(CharSequence string) {
        BookingDetailsView$$State.ShowConfirmationNoteCommand command = new BookingDetailsView$$State.ShowConfirmationNoteCommand(string);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showConfirmationNote(string);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * A visibility switch for the confirmation note. It is kept apart from the note text, so the
     * two replay as separate steps in their recorded order.
     */
    @Override
    public void setConfirmationNoteVisibility(boolean visible) {
        BookingDetailsView$$State.SetConfirmationNoteVisibilityCommand command = new BookingDetailsView$$State.SetConfirmationNoteVisibilityCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setConfirmationNoteVisibility(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The flight date arrives as a ready-made string and is replayed exactly as it was passed.
     */
    @Override
    public void showFlightDate(String date) {
        BookingDetailsView$$State.ShowFlightDateCommand command = new BookingDetailsView$$State.ShowFlightDateCommand(date);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showFlightDate(date);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The departure text is stored and forwarded unchanged, following the same record-then-deliver
     * sequence as the other display calls.
     */
    @Override
    public void showDepartureAirport(String departure) {
        BookingDetailsView$$State.ShowDepartureAirportCommand command = new BookingDetailsView$$State.ShowDepartureAirportCommand(departure);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showDepartureAirport(departure);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Each status update adds its own command. Several updates replay one after another, so the
     * view ends on the latest status.
     */
    @Override
    public void showFlightStatus(String status) {
        BookingDetailsView$$State.ShowFlightStatusCommand command = new BookingDetailsView$$State.ShowFlightStatusCommand(status);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showFlightStatus(status);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The pickup time row's visibility is recorded separately from showPickupTime, and the two
     * replay in the order they were called.
     */
    @Override
    public void setPickupTimeVisible(boolean visible) {
        BookingDetailsView$$State.SetPickupTimeVisibleCommand command = new BookingDetailsView$$State.SetPickupTimeVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setPickupTimeVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Has no arguments, so the command carries only its tag. Each call still adds a separate
     * entry, and a view attached later receives the error call once for each recorded call.
     */
    @Override
    public void showPassportError() {
        BookingDetailsView$$State.ShowPassportErrorCommand command = new BookingDetailsView$$State.ShowPassportErrorCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showPassportError();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The passport string is stored as given and replayed to views that have not yet received it.
     */
    @Override
    public void showPassport(String passport) {
        BookingDetailsView$$State.ShowPassportCommand command = new BookingDetailsView$$State.ShowPassportCommand(passport);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showPassport(passport);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The visibility flag for the passport field is recorded on its own, independent of the
     * passport text and error calls.
     */
    @Override
    public void setPassportVisible(boolean visible) {
        BookingDetailsView$$State.SetPassportVisibleCommand command = new BookingDetailsView$$State.SetPassportVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setPassportVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The icon value is an int passed straight through. The command stores it, and replay hands
     * back the same number.
     */
    @Override
    public void showPaymentTypeIcon(int paymentTypeIcon) {
        BookingDetailsView$$State.ShowPaymentTypeIconCommand command = new BookingDetailsView$$State.ShowPaymentTypeIconCommand(paymentTypeIcon);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showPaymentTypeIcon(paymentTypeIcon);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Like the payment icon, the card type value is an int stored in the command and replayed
     * unchanged.
     */
    @Override
    public void showCreditCardType(int creditCardIcon) {
        BookingDetailsView$$State.ShowCreditCardTypeCommand command = new BookingDetailsView$$State.ShowCreditCardTypeCommand(creditCardIcon);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showCreditCardType(creditCardIcon);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Visibility of the card type is recorded separately from the card type value, each as its own
     * entry in the history.
     */
    @Override
    public void setCreditCardTypeVisible(boolean visible) {
        BookingDetailsView$$State.SetCreditCardTypeVisibleCommand command = new BookingDetailsView$$State.SetCreditCardTypeVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setCreditCardTypeVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The payment text is stored and forwarded unchanged. Whether it renders as a link depends on
     * setMethodOfPaymentIsLink, which is recorded as a separate command.
     */
    @Override
    public void showMethodOfPaymentText(String paymentText) {
        BookingDetailsView$$State.ShowMethodOfPaymentTextCommand command = new BookingDetailsView$$State.ShowMethodOfPaymentTextCommand(paymentText);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showMethodOfPaymentText(paymentText);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The link flag replays in its recorded position relative to the payment text, not bound to
     * any particular text.
     */
    @Override
    public void setMethodOfPaymentIsLink(boolean isLink) {
        BookingDetailsView$$State.SetMethodOfPaymentIsLinkCommand command = new BookingDetailsView$$State.SetMethodOfPaymentIsLinkCommand(isLink);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setMethodOfPaymentIsLink(isLink);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The enabled flag is recorded and replayed exactly like the visibility setters. Repeated
     * calls each stay in the history.
     */
    @Override
    public void setChangeMOPEnabled(boolean enabled) {
        BookingDetailsView$$State.SetChangeMOPEnabledCommand command = new BookingDetailsView$$State.SetChangeMOPEnabledCommand(enabled);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setChangeMOPEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Controls the pickup location row. It is recorded separately from the location text set by
     * the next method.
     */
    @Override
    public void setPickupLocationVisible(boolean visible) {
        BookingDetailsView$$State.SetPickupLocationVisibleCommand command = new BookingDetailsView$$State.SetPickupLocationVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setPickupLocationVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The location text is replayed to newly attached views in call order, along with the
     * visibility flag.
     */
    @Override
    public void setPickupLocationText(String pickupLocation) {
        BookingDetailsView$$State.SetPickupLocationTextCommand command = new BookingDetailsView$$State.SetPickupLocationTextCommand(pickupLocation);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setPickupLocationText(pickupLocation);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Stored and replayed under the same rule as the display calls. restoreState therefore invokes
     * it again on any view that had not yet received it.
     */
    @Override
    public void openPickupLocationScreen(String pickupLocationText) {
        BookingDetailsView$$State.OpenPickupLocationScreenCommand command = new BookingDetailsView$$State.OpenPickupLocationScreenCommand(pickupLocationText);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.openPickupLocationScreen(pickupLocationText);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The parameter is named serviceVisible here, and the command field keeps that name. The value
     * is passed to setServiceVisible unchanged.
     */
    @Override
    public void setServiceVisible(boolean serviceVisible) {
        BookingDetailsView$$State.SetServiceVisibleCommand command = new BookingDetailsView$$State.SetServiceVisibleCommand(serviceVisible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setServiceVisible(serviceVisible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The add-stop control's visibility is recorded as its own command, separate from the combined
     * add-stop-or-notes switch.
     */
    @Override
    public void setAddStopVisible(boolean visible) {
        BookingDetailsView$$State.SetAddStopVisibleCommand command = new BookingDetailsView$$State.SetAddStopVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setAddStopVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Visibility of the add-notes control. Each call appends a new entry, and entries are never
     * replaced.
     */
    @Override
    public void setAddNotesVisible(boolean visible) {
        BookingDetailsView$$State.SetAddNotesVisibleCommand command = new BookingDetailsView$$State.SetAddNotesVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setAddNotesVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The label's visibility is recorded and replayed in sequence with the add-stop and add-notes
     * switches around it.
     */
    @Override
    public void setOrLabelVisible(boolean visible) {
        BookingDetailsView$$State.SetOrLabelVisibleCommand command = new BookingDetailsView$$State.SetOrLabelVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setOrLabelVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The notes control text is stored as passed. Null or empty values are kept and forwarded
     * without any check.
     */
    @Override
    public void setAddNotesText(String text) {
        BookingDetailsView$$State.SetAddNotesTextCommand command = new BookingDetailsView$$State.SetAddNotesTextCommand(text);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setAddNotesText(text);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Recorded separately from showExtraFlightTime. The flag and the text can arrive in either
     * order, and replay keeps whichever order was used.
     */
    @Override
    public void setExtraFlightTimeVisible(boolean visible) {
        BookingDetailsView$$State.SetExtraFlightTimeVisibleCommand command = new BookingDetailsView$$State.SetExtraFlightTimeVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setExtraFlightTimeVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The filled loyalty container's visibility is replayed in order with the amount calls that
     * follow it.
     */
    @Override
    public void setLoyaltyCardFilledContainerVisible(boolean visible) {
        BookingDetailsView$$State.SetLoyaltyCardFilledContainerVisibleCommand command = new BookingDetailsView$$State.SetLoyaltyCardFilledContainerVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setLoyaltyCardFilledContainerVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The amount arrives already formatted as a string and is forwarded as is.
     */
    @Override
    public void showLoyaltyCardAmountSmall(String amountString) {
        BookingDetailsView$$State.ShowLoyaltyCardAmountSmallCommand command = new BookingDetailsView$$State.ShowLoyaltyCardAmountSmallCommand(amountString);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showLoyaltyCardAmountSmall(amountString);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The fare string is stored and forwarded unchanged. No arithmetic or formatting happens in
     * this class.
     */
    @Override
    public void showFareAmount(String fareString) {
        BookingDetailsView$$State.ShowFareAmountCommand command = new BookingDetailsView$$State.ShowFareAmountCommand(fareString);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showFareAmount(fareString);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Separate from the small variant above, with its own command type and tag string, so the two
     * are recorded and replayed independently.
     */
    @Override
    public void showLoyaltyCardAmount(String amountString) {
        BookingDetailsView$$State.ShowLoyaltyCardAmountCommand command = new BookingDetailsView$$State.ShowLoyaltyCardAmountCommand(amountString);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showLoyaltyCardAmount(amountString);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Visibility of the container that holds fare and loyalty values. It is recorded apart from
     * the values themselves.
     */
    @Override
    public void setFareAndLoyaltyContainerVisible(boolean visible) {
        BookingDetailsView$$State.SetFareAndLoyaltyContainerVisibleCommand command = new BookingDetailsView$$State.SetFareAndLoyaltyContainerVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setFareAndLoyaltyContainerVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The booker section's visibility is kept separate from showBooker. A hidden section may still
     * have had its contact details replayed into it.
     */
    @Override
    public void setBookerDetailsVisible(boolean visible) {
        BookingDetailsView$$State.SetBookerDetailsVisibleCommand command = new BookingDetailsView$$State.SetBookerDetailsVisibleCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.setBookerDetailsVisible(visible);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * showProgress and hideProgress are separate commands, and both are kept. A history of show,
     * hide and show replays as three calls and leaves the indicator shown.
     */
    @Override
    public void showProgress() {
        BookingDetailsView$$State.ShowProgressCommand command = new BookingDetailsView$$State.ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Paired with showProgress. Because both commands are appended, what shows after a replay
     * depends on which of the two was called last.
     */
    @Override
    public void hideProgress() {
        BookingDetailsView$$State.HideProgressCommand command = new BookingDetailsView$$State.HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * The exception object itself is kept in the command, so a replay passes that same instance to
     * the view rather than a new one.
     */
    @Override
    public void showError(BookingException e) {
        BookingDetailsView$$State.ShowErrorCommand command = new BookingDetailsView$$State.ShowErrorCommand(e);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (BookingDetailsView view : mViews) {
            getCurrentState(view).add(command);
            view.showError(e);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Being an inner class is what lets apply reach the enclosing state's getCurrentState through
     * BookingDetailsView$$State.this. The tag passed to super is the view method's name, and
     * AddToEndStrategy decides how the history stores the command.
     */
    public class ShowBookingNotesCommand extends ViewCommand<BookingDetailsView> {
        public final String notes;

        /**
         * Package-private, so commands are built only by this class's matching view methods.
         */
        ShowBookingNotesCommand(String notes) {
            super("showBookingNotes", AddToEndStrategy.class);
            this.notes = notes;
        }

        /**
         * Called by reapply during restoreState. It repeats the view call and then records itself
         * in that view's current state, so the same view is not sent this command again.
         */
        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showBookingNotes(notes);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the int passenger count for replay. Its apply follows the same order as every other
     * command here: view call first, then the applied mark.
     */
    public class ShowBookingPassengersCommand extends ViewCommand<BookingDetailsView> {
        public final int passengersCount;

        ShowBookingPassengersCommand(int passengersCount) {
            super("showBookingPassengers", AddToEndStrategy.class);
            this.passengersCount = passengersCount;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showBookingPassengers(passengersCount);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Keeps name, phone and email as three final fields, so a replay always uses the values from a
     * single call.
     */
    public class ShowBookerCommand extends ViewCommand<BookingDetailsView> {
        public final String name;

        public final String phone;

        public final String email;

        ShowBookerCommand(String name, String phone, String email) {
            super("showBooker", AddToEndStrategy.class);
            this.name = name;
            this.phone = phone;
            this.email = email;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showBooker(name, phone, email);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The stored list is the caller's reference, and nothing in this class copies it.
     */
    public class ShowBookingStopsCommand extends ViewCommand<BookingDetailsView> {
        public final List<BookingStop> stops;

        public final boolean deletionEnabled;

        ShowBookingStopsCommand(List<BookingStop> stops, boolean deletionEnabled) {
            super("showBookingStops", AddToEndStrategy.class);
            this.stops = stops;
            this.deletionEnabled = deletionEnabled;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showBookingStops(stops, deletionEnabled);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries the service name and description for showBookingService.
     */
    public class ShowBookingServiceCommand extends ViewCommand<BookingDetailsView> {
        public final String name;

        public final String description;

        ShowBookingServiceCommand(String name, String description) {
            super("showBookingService", AddToEndStrategy.class);
            this.name = name;
            this.description = description;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showBookingService(name, description);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Keeps the pickup date with its isAsap flag.
     */
    public class ShowPickupTimeCommand extends ViewCommand<BookingDetailsView> {
        public final String date;

        public final boolean isAsap;

        ShowPickupTimeCommand(String date, boolean isAsap) {
            super("showPickupTime", AddToEndStrategy.class);
            this.date = date;
            this.isAsap = isAsap;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showPickupTime(date, isAsap);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * A single boolean command. Like the other visibility commands here, it holds only the flag
     * under its own tag.
     */
    public class SetAddStopOrNotesVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetAddStopOrNotesVisibleCommand(boolean visible) {
            super("setAddStopOrNotesVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setAddStopOrNotesVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the divider flag. Each instance is a separate history entry, even when two instances
     * hold the same value.
     */
    public class SetDividersVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetDividersVisibleCommand(boolean visible) {
            super("setDividersVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setDividersVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Note visibility flag, tagged with the view method's name.
     */
    public class SetMoreVehiclesNoteVisibilityCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetMoreVehiclesNoteVisibilityCommand(boolean visible) {
            super("setMoreVehiclesNoteVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setMoreVehiclesNoteVisibility(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the note message string for replay.
     */
    public class SetMoreVehiclesNoteMessageCommand extends ViewCommand<BookingDetailsView> {
        public final String message;

        SetMoreVehiclesNoteMessageCommand(String message) {
            super("setMoreVehiclesNoteMessage", AddToEndStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setMoreVehiclesNoteMessage(message);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Stores start and end as two final ints, with no check that start does not exceed end.
     */
    public class SetMoreVehiclesNoteSpanBordersCommand extends ViewCommand<BookingDetailsView> {
        public final int start;

        public final int end;

        SetMoreVehiclesNoteSpanBordersCommand(int start, int end) {
            super("setMoreVehiclesNoteSpanBorders", AddToEndStrategy.class);
            this.start = start;
            this.end = end;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setMoreVehiclesNoteSpanBorders(start, end);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the enabled flag for setBookingDetailsEnabled.
     */
    public class SetBookingDetailsEnabledCommand extends ViewCommand<BookingDetailsView> {
        public final boolean enabled;

        SetBookingDetailsEnabledCommand(boolean enabled) {
            super("setBookingDetailsEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setBookingDetailsEnabled(enabled);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Flight information visibility flag.
     */
    public class SetFlightInformationVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetFlightInformationVisibleCommand(boolean visible) {
            super("setFlightInformationVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setFlightInformationVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Tag and method call both use the interface's own spelling, so they stay matched.
     */
    public class SetFlighStatusVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetFlighStatusVisibleCommand(boolean visible) {
            super("setFlighStatusVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setFlighStatusVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the flight information text.
     */
    public class ShowFlightInformationCommand extends ViewCommand<BookingDetailsView> {
        public final String information;

        ShowFlightInformationCommand(String information) {
            super("showFlightInformation", AddToEndStrategy.class);
            this.information = information;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showFlightInformation(information);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the extra flight time text.
     */
    public class ShowExtraFlightTimeCommand extends ViewCommand<BookingDetailsView> {
        public final String time;

        ShowExtraFlightTimeCommand(String time) {
            super("showExtraFlightTime", AddToEndStrategy.class);
            this.time = time;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showExtraFlightTime(time);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The field type is CharSequence, matching the view method, so styled text is kept intact.
     */
    public class ShowConfirmationNoteCommand extends ViewCommand<BookingDetailsView> {
        public final CharSequence string;

        ShowConfirmationNoteCommand(CharSequence string) {
            super("showConfirmationNote", AddToEndStrategy.class);
            this.string = string;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showConfirmationNote(string);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Confirmation note visibility flag.
     */
    public class SetConfirmationNoteVisibilityCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetConfirmationNoteVisibilityCommand(boolean visible) {
            super("setConfirmationNoteVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setConfirmationNoteVisibility(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the flight date string.
     */
    public class ShowFlightDateCommand extends ViewCommand<BookingDetailsView> {
        public final String date;

        ShowFlightDateCommand(String date) {
            super("showFlightDate", AddToEndStrategy.class);
            this.date = date;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showFlightDate(date);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the departure airport text.
     */
    public class ShowDepartureAirportCommand extends ViewCommand<BookingDetailsView> {
        public final String departure;

        ShowDepartureAirportCommand(String departure) {
            super("showDepartureAirport", AddToEndStrategy.class);
            this.departure = departure;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showDepartureAirport(departure);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds one flight status string. Successive statuses are separate instances.
     */
    public class ShowFlightStatusCommand extends ViewCommand<BookingDetailsView> {
        public final String status;

        ShowFlightStatusCommand(String status) {
            super("showFlightStatus", AddToEndStrategy.class);
            this.status = status;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showFlightStatus(status);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Pickup time visibility flag.
     */
    public class SetPickupTimeVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetPickupTimeVisibleCommand(boolean visible) {
            super("setPickupTimeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setPickupTimeVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries no data. Its constructor passes only the tag and the strategy.
     */
    public class ShowPassportErrorCommand extends ViewCommand<BookingDetailsView> {
        ShowPassportErrorCommand() {
            super("showPassportError", AddToEndStrategy.class);
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showPassportError();
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the passport string.
     */
    public class ShowPassportCommand extends ViewCommand<BookingDetailsView> {
        public final String passport;

        ShowPassportCommand(String passport) {
            super("showPassport", AddToEndStrategy.class);
            this.passport = passport;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showPassport(passport);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Passport field visibility flag.
     */
    public class SetPassportVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetPassportVisibleCommand(boolean visible) {
            super("setPassportVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setPassportVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the payment type icon int.
     */
    public class ShowPaymentTypeIconCommand extends ViewCommand<BookingDetailsView> {
        public final int paymentTypeIcon;

        ShowPaymentTypeIconCommand(int paymentTypeIcon) {
            super("showPaymentTypeIcon", AddToEndStrategy.class);
            this.paymentTypeIcon = paymentTypeIcon;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showPaymentTypeIcon(paymentTypeIcon);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the credit card icon int.
     */
    public class ShowCreditCardTypeCommand extends ViewCommand<BookingDetailsView> {
        public final int creditCardIcon;

        ShowCreditCardTypeCommand(int creditCardIcon) {
            super("showCreditCardType", AddToEndStrategy.class);
            this.creditCardIcon = creditCardIcon;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showCreditCardType(creditCardIcon);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Credit card type visibility flag.
     */
    public class SetCreditCardTypeVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetCreditCardTypeVisibleCommand(boolean visible) {
            super("setCreditCardTypeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setCreditCardTypeVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the method of payment text.
     */
    public class ShowMethodOfPaymentTextCommand extends ViewCommand<BookingDetailsView> {
        public final String paymentText;

        ShowMethodOfPaymentTextCommand(String paymentText) {
            super("showMethodOfPaymentText", AddToEndStrategy.class);
            this.paymentText = paymentText;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showMethodOfPaymentText(paymentText);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the isLink flag applied to the payment text.
     */
    public class SetMethodOfPaymentIsLinkCommand extends ViewCommand<BookingDetailsView> {
        public final boolean isLink;

        SetMethodOfPaymentIsLinkCommand(boolean isLink) {
            super("setMethodOfPaymentIsLink", AddToEndStrategy.class);
            this.isLink = isLink;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setMethodOfPaymentIsLink(isLink);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the enabled flag for changing the method of payment.
     */
    public class SetChangeMOPEnabledCommand extends ViewCommand<BookingDetailsView> {
        public final boolean enabled;

        SetChangeMOPEnabledCommand(boolean enabled) {
            super("setChangeMOPEnabled", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setChangeMOPEnabled(enabled);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Pickup location visibility flag.
     */
    public class SetPickupLocationVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetPickupLocationVisibleCommand(boolean visible) {
            super("setPickupLocationVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setPickupLocationVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the pickup location text.
     */
    public class SetPickupLocationTextCommand extends ViewCommand<BookingDetailsView> {
        public final String pickupLocation;

        SetPickupLocationTextCommand(String pickupLocation) {
            super("setPickupLocationText", AddToEndStrategy.class);
            this.pickupLocation = pickupLocation;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setPickupLocationText(pickupLocation);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the text passed to openPickupLocationScreen. Replay calls that method again with the
     * same text.
     */
    public class OpenPickupLocationScreenCommand extends ViewCommand<BookingDetailsView> {
        public final String pickupLocationText;

        OpenPickupLocationScreenCommand(String pickupLocationText) {
            super("openPickupLocationScreen", AddToEndStrategy.class);
            this.pickupLocationText = pickupLocationText;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.openPickupLocationScreen(pickupLocationText);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * The field keeps the parameter name serviceVisible.
     */
    public class SetServiceVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean serviceVisible;

        SetServiceVisibleCommand(boolean serviceVisible) {
            super("setServiceVisible", AddToEndStrategy.class);
            this.serviceVisible = serviceVisible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setServiceVisible(serviceVisible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Add-stop control visibility flag.
     */
    public class SetAddStopVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetAddStopVisibleCommand(boolean visible) {
            super("setAddStopVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setAddStopVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Add-notes control visibility flag.
     */
    public class SetAddNotesVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetAddNotesVisibleCommand(boolean visible) {
            super("setAddNotesVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setAddNotesVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility flag for the label set by setOrLabelVisible.
     */
    public class SetOrLabelVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetOrLabelVisibleCommand(boolean visible) {
            super("setOrLabelVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setOrLabelVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the text for the add-notes control.
     */
    public class SetAddNotesTextCommand extends ViewCommand<BookingDetailsView> {
        public final String text;

        SetAddNotesTextCommand(String text) {
            super("setAddNotesText", AddToEndStrategy.class);
            this.text = text;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setAddNotesText(text);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Extra flight time visibility flag.
     */
    public class SetExtraFlightTimeVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetExtraFlightTimeVisibleCommand(boolean visible) {
            super("setExtraFlightTimeVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setExtraFlightTimeVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Filled loyalty container visibility flag.
     */
    public class SetLoyaltyCardFilledContainerVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetLoyaltyCardFilledContainerVisibleCommand(boolean visible) {
            super("setLoyaltyCardFilledContainerVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setLoyaltyCardFilledContainerVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the amount string for showLoyaltyCardAmountSmall.
     */
    public class ShowLoyaltyCardAmountSmallCommand extends ViewCommand<BookingDetailsView> {
        public final String amountString;

        ShowLoyaltyCardAmountSmallCommand(String amountString) {
            super("showLoyaltyCardAmountSmall", AddToEndStrategy.class);
            this.amountString = amountString;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showLoyaltyCardAmountSmall(amountString);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the fare string.
     */
    public class ShowFareAmountCommand extends ViewCommand<BookingDetailsView> {
        public final String fareString;

        ShowFareAmountCommand(String fareString) {
            super("showFareAmount", AddToEndStrategy.class);
            this.fareString = fareString;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showFareAmount(fareString);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Holds the amount string for showLoyaltyCardAmount, tagged separately from the small variant.
     */
    public class ShowLoyaltyCardAmountCommand extends ViewCommand<BookingDetailsView> {
        public final String amountString;

        ShowLoyaltyCardAmountCommand(String amountString) {
            super("showLoyaltyCardAmount", AddToEndStrategy.class);
            this.amountString = amountString;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showLoyaltyCardAmount(amountString);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility flag for the fare and loyalty container.
     */
    public class SetFareAndLoyaltyContainerVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetFareAndLoyaltyContainerVisibleCommand(boolean visible) {
            super("setFareAndLoyaltyContainerVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setFareAndLoyaltyContainerVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Visibility flag for the booker details section.
     */
    public class SetBookerDetailsVisibleCommand extends ViewCommand<BookingDetailsView> {
        public final boolean visible;

        SetBookerDetailsVisibleCommand(boolean visible) {
            super("setBookerDetailsVisible", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.setBookerDetailsVisible(visible);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries no data. Each instance replays one showProgress call.
     */
    public class ShowProgressCommand extends ViewCommand<BookingDetailsView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showProgress();
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Carries no data. Each instance replays one hideProgress call.
     */
    public class HideProgressCommand extends ViewCommand<BookingDetailsView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndStrategy.class);
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.hideProgress();
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }

    /**
     * Keeps the BookingException instance that was passed in, so a replay hands the view that same
     * object.
     */
    public class ShowErrorCommand extends ViewCommand<BookingDetailsView> {
        public final BookingException e;

        ShowErrorCommand(BookingException e) {
            super("showError", AddToEndStrategy.class);
            this.e = e;
        }

        @Override
        public void apply(BookingDetailsView mvpView) {
            mvpView.showError(e);
            BookingDetailsView$$State.this.getCurrentState(mvpView).add(this);
        }
    }
}
