/*
 * Drives the editable confirm screen through the screens it opens for notes, stops, references,
 * payment and loyalty amounts, and checks that each choice shows on the screen, changes the price
 * or reaches the booking stored on the server. Each test signs in, opens the screen, waits for a
 * priced confirm button, then opens a child screen with open or a row click. It acts on the child
 * and passes its result back with returnResult before confirming or asserting. The private helpers
 * lay out lists by hand, because rows exist only after a measure and layout. They wait on the real
 * clock where the app throttles clicks and typing.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.judopay.PreAuthActivity;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.PayByLoyaltyCardActivity;
import com.valmelia.booking.lib.ui.activities.booking.notes.BookingNotesActivity;
import com.valmelia.booking.lib.ui.activities.booking.references.ReferencesActivity;

import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingDetailsJobsTest extends ConfirmScreenTestCase {

    /** The confirm screen lays itself out again after every layout; frames come only as the clock moves on. */
    @Before
    public void runFramesOnTheClock() {
        // Pausing the choreographer stops frames from running unless the looper's clock is moved,
        // which idle and waitFor do.
        ShadowChoreographer.setPaused(true);
    }

    /** Job 29: notes typed for the driver are shown on the confirm screen and reach the booking. */
    @Test
    public void job29NotesReachBooking() throws Exception {
        Activity screen = openConfirmScreen(anna());
        waitForFare(screen);

        Activity notes = open(screen, R.id.add_note);
        assertTrue(notes instanceof BookingNotesActivity);
        // The typed text ends in a space, and the screen and server both expect it without one, so
        // the text is trimmed on the way.
        this.<EditText>view(notes, R.id.edit_text).setText("Ring the bell twice ");
        notes.findViewById(R.id.action_save).performClick();
        returnResult(notes, screen);
        assertEquals("Ring the bell twice", text(screen, R.id.booking_notes));

        // confirm returns the booking from the screen's result, and serverBooking looks up the
        // stored booking by its remote id, so this checks the server's copy.
        assertEquals("Ring the bell twice", serverBooking(confirm(screen).getRemoteId()).getAdditionalInstructions());
    }

    /** Job 29: notes longer than 512 characters can't be saved. */
    @Test
    public void notesOverLimitCannotBeSaved() throws Exception {
        Activity screen = openConfirmScreen(anna());
        Activity notes = open(screen, R.id.add_note);
        // 513 characters is one over the limit; the 512 case below shows that the limit itself is
        // allowed.
        this.<EditText>view(notes, R.id.edit_text).setText(StringUtils.repeat('n', 513));
        assertFalse(notes.findViewById(R.id.action_save).isEnabled());
        this.<EditText>view(notes, R.id.edit_text).setText(StringUtils.repeat('n', 512));
        assertTrue(notes.findViewById(R.id.action_save).isEnabled());
    }

    /** Job 30: a stop added on the confirm screen joins the route and the price; removing it restores the price; an edited stop reaches the booking. */
    @Test
    public void job30StopsChangeRouteAndPrice() throws Exception {
        Activity screen = openConfirmScreen(anna());
        // The fare for the two-stop booking is kept, so later fares can be compared with it and so
        // the removal can be shown to restore it exactly.
        String twoStops = waitForFare(screen);

        Activity address = open(screen, R.id.add_stop);
        clickRowWith(address, R.id.list_addresses, "London City Airport");
        returnResult(address, screen);
        RecyclerView stops = view(screen, R.id.stops);
        // The added stop makes three rows: the pickup, the first drop and the new airport stop.
        assertEquals(3, stops.getAdapter().getItemCount());
        String threeStops = repriced(screen, twoStops);
        assertTrue(price(threeStops) > price(twoStops));

        // Rows must be measured and laid out before findViewHolderForAdapterPosition can return a
        // holder for them.
        layOut(stops);
        // Position 2 is the stop just added, so deleting it returns the route to its first two
        // stops.
        stops.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete_button).performClick();
        waitFor(() -> stops.getAdapter().getItemCount() == 2);
        // repriced only returns once the fare differs from the three-stop fare, and it must then
        // equal the first two-stop fare.
        assertEquals(twoStops, repriced(screen, threeStops));

        layOut(stops);
        // Row 1 is the original drop; tapping its address opens the address picker as an editor
        // for that stop.
        stops.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.address_container).performClick();
        Activity editor = next(screen);
        clickRowWith(editor, R.id.list_addresses, "London City Airport");
        returnResult(editor, screen);
        // Changing the drop changes the route, so the fare must move away from the two-stop fare;
        // the result is not needed here.
        repriced(screen, twoStops);
        List<BookingStop> onServer = serverBooking(confirm(screen).getRemoteId()).getStops();
        // The pickup stays first, and the edited drop now holds the airport address, so the edit
        // replaced the stop rather than adding one.
        assertEquals("221B Baker Street, London NW1 6XE", onServer.get(0).getAddress());
        assertEquals("London City Airport, Hartmann Road, London E16 2PX", onServer.get(1).getAddress());
    }

    /** Job 31: a business booking takes a cost centre from the server's list and a typed project, and carries both. */
    @Test
    public void job31ReferencesReachBooking() throws Exception {
        // A business profile is used because references appear on the confirm screen only for it;
        // openReference expects exactly two rows.
        signIn(Profile.BUSINESS, "1001", "ben@acme.example.com", "ben-pass1");
        Activity screen = openConfirmScreen(newBooking());
        waitForFare(screen);

        Activity costCentre = openReference(screen, 0);
        // Row 1 of the cost-centre list is chosen, and the server later reports it as the first
        // reference's value.
        clickRow(costCentre, R.id.recycler_view, 1);
        costCentre.findViewById(R.id.action_select).performClick();
        returnResult(costCentre, screen);

        Activity project = openReference(screen, 1);
        RecyclerView projects = view(project, R.id.recycler_view);
        // The project list first offers two entries from the server. Typing a value that matches
        // neither empties the list, and the typed text is then selected as a free value.
        waitFor(() -> projects.getAdapter().getItemCount() == 2);
        // The editor throttles input, so a real-time pause lets the typed text pass through
        // instead of being dropped.
        userPause();
        this.<EditText>view(project, R.id.edit_reference).setText("Zephyr");
        waitFor(() -> projects.getAdapter().getItemCount() == 0);
        project.findViewById(R.id.action_select).performClick();
        returnResult(project, screen);

        Booking created = serverBooking(confirm(screen).getRemoteId());
        assertEquals("CC-200 Operations", created.getReferences().get(0).getValue());
        assertEquals("Zephyr", created.getReferences().get(1).getValue());
    }

    /** Job 31: a mandatory reference left empty is refused in its editor and when booking. */
    @Test
    public void mandatoryReferenceIsRequired() throws Exception {
        signIn(Profile.BUSINESS, "1001", "ben@acme.example.com", "ben-pass1");
        Activity screen = openConfirmScreen(newBooking());
        waitForFare(screen);
        String mandatory = RuntimeEnvironment.getApplication().getString(R.string.error_mandatory_reference);

        Activity costCentre = openReference(screen, 0);
        // Waiting for all three entries ensures the select is pressed on a loaded list with no row
        // chosen, so the refusal is for the missing value and not for loading.
        waitFor(() -> this.<RecyclerView>view(costCentre, R.id.recycler_view).getAdapter().getItemCount() == 3);
        costCentre.findViewById(R.id.action_select).performClick();
        idle();
        assertFalse(costCentre.isFinishing());
        assertEquals(mandatory, text(costCentre, R.id.information));

        screen.findViewById(R.id.action_confirm).performClick();
        idle();
        assertFalse(screen.isFinishing());
        // Only a non-empty message is required here, so the screen's own wording for the missing
        // reference is not fixed by this test.
        assertNotEquals("", text(screen, R.id.information));
    }

    /** Job 32: a saved card chosen as the method of payment reaches the booking. */
    @Test
    public void job32CardPaymentReachesBooking() throws Exception {
        Activity screen = openConfirmScreen(anna());
        waitForFare(screen);
        chooseCard(screen);
        // The label is also passed as the assertion message, so a failure shows what the screen
        // displays.
        assertTrue(text(screen, R.id.method_of_payment), text(screen, R.id.method_of_payment).contains("1111"));

        Booking created = serverBooking(confirm(screen).getRemoteId());
        assertEquals(PaymentType.CREDIT, created.getMethodOfPayment());
        assertEquals(Long.valueOf(41), created.getCreditCard().getRemoteId());
    }

    /** Job 32: with 3-D Secure on, a card booking goes to the payment stand-in, which declines; the app says so and books nothing. */
    @Test
    public void cardPaymentDeclinedByPaymentServiceShowsMessage() throws Exception {
        Booking booking = anna();
        Activity screen = openConfirmScreen(booking);
        waitForFare(screen);
        chooseCard(screen);
        // Counts the first 100 bookings on the server before confirming, so any booking created by
        // a declined payment would change the count.
        int bookings = inject(WsClient.class).getBookings(0, 100).size();

        setBookingProperty("enabled3DS", "true"); // after the app's syncs, which bring the server's settings
        screen.findViewById(R.id.action_confirm).performClick();
        // Confirming raises a dialog first; its OK button must be pressed before the payment
        // activity is started.
        waitFor(() -> findText(screen.getWindow().getDecorView(), "OK") != null);
        findText(screen.getWindow().getDecorView(), "OK").performClick();
        Activity payment = next(screen);
        assertTrue(payment instanceof PreAuthActivity);
        // The payment activity's result is handed back unchanged, and the screen must turn it into
        // the message below.
        returnResult(payment, screen);

        waitFor(() -> findText(screen.getWindow().getDecorView(), "Card payments are not available in this build.") != null);
        assertFalse(screen.isFinishing());
        assertEquals(bookings, inject(WsClient.class).getBookings(0, 100).size());
    }

    /** Job 24: while the company's settings require a card and none is saved, confirming is refused with its message (CreditCardPolicy). */
    @Test
    public void requiredCardMissingIsRefused() throws Exception {
        Activity screen = openConfirmScreen(anna());
        waitForFare(screen);
        // A delete builder with no condition removes every stored card row.
        inject(BookingDataBaseHelper.class).getDao(CreditCard.class).deleteBuilder().delete();
        setBookingProperty("isCreditCardRequired", "true");
        screen.findViewById(R.id.action_confirm).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_no_credit_card), text(screen, R.id.information));
    }

    /** Job 33: part of the fare paid by loyalty card is taken off the price and reaches the booking. */
    @Test
    public void job33LoyaltyAmountReachesBooking() throws Exception {
        Activity screen = openConfirmScreen(anna());
        String fare = waitForFare(screen);

        Activity loyalty = openLoyaltyScreen(screen);
        this.<EditText>view(loyalty, R.id.editLoyaltyCardAmount).setText("6.00");
        loyalty.findViewById(R.id.buttonDone).performClick();
        returnResult(loyalty, screen);
        // Paying 6.00 by loyalty card must lower the price on the button by exactly that amount,
        // within a thousandth.
        assertEquals(price(fare) - 6, price(repriced(screen, fare)), 0.001);

        Booking created = confirm(screen);
        try {
            assertEquals(6, serverBooking(created.getRemoteId()).getLoyaltyCardAmount(), 0.001);
        } finally {
            // The booking is cancelled on the server even when the assertion fails, and the call
            // blocks until the first answer arrives.
            inject(WsClient.class).cancelBooking(serverBooking(created.getRemoteId())).toBlocking().first();
        }
    }

    /** Job 33: the amount must lie within the card balance, the card's minimum payment and the fare. */
    @Test
    public void loyaltyAmountOutsideBoundsIsRefused() throws Exception {
        Activity screen = openConfirmScreen(anna());
        waitForFare(screen);
        Activity loyalty = openLoyaltyScreen(screen);

        // 30.00 also exceeds the fare, since 20.00 already does, yet the balance message is shown,
        // so the balance is reported ahead of the fare limit.
        assertRefused(loyalty, "30.00", R.string.balance_lower_than_amount);
        assertRefused(loyalty, "2.00", R.string.error_loyalty_card_amount_less_than_minimum);
        // 20.00 lies within the balance and above the minimum, so only the fare limit refuses it.
        assertRefused(loyalty, "20.00", R.string.amount_more_than_total);
        assertRefused(loyalty, "abc", R.string.error_currency_format);
    }

    /** Taps the "Pay by loyalty card" entry, which the screen shows while no loyalty amount is applied. */
    private static Activity openLoyaltyScreen(Activity screen) {
        // The entry is only shown while no loyalty amount is applied, so the test waits for it
        // before tapping.
        waitFor(() -> screen.findViewById(R.id.text_pay_by_loyalty_card).isShown());
        Activity loyalty = open(screen, R.id.text_pay_by_loyalty_card);
        assertTrue(loyalty instanceof PayByLoyaltyCardActivity);
        return loyalty;
    }

    /**
     * Submits an amount from the keyboard's Done action instead of the Done button, and checks
     * that the screen stays open showing the given message.
     */
    private void assertRefused(Activity loyalty, String amount, int message) {
        this.<EditText>view(loyalty, R.id.editLoyaltyCardAmount).setText(amount);
        this.<EditText>view(loyalty, R.id.editLoyaltyCardAmount).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertFalse(loyalty.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), text(loyalty, R.id.information));
    }

    /**
     * Signs in with a private profile and returns a fresh two-stop booking.
     */
    private Booking anna() throws Exception {
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        return newBooking();
    }

    /** Sets a company setting as the server's settings would store it. */
    private static void setBookingProperty(String key, String value) throws Exception {
        // Every stored setting whose key matches is updated. If no stored row has the key, nothing
        // is written, so the settings must already have been synced.
        for (BookingProperty property : inject(BookingDataBaseHelper.class).getDao(BookingProperty.class).queryForAll()) {
            if (key.equals(property.getKey())) {
                property.setValue(value);
                inject(BookingDataBaseHelper.class).getDao(BookingProperty.class).update(property);
            }
        }
    }

    /**
     * Opens the payment method selector, waits for its saved cards to load, picks the first one
     * and passes the choice back.
     */
    private void chooseCard(Activity screen) {
        Activity selector = open(screen, R.id.method_of_payment_container);
        ViewGroup cards = view(selector, R.id.credit_cards_container);
        waitFor(() -> cards.getChildCount() > 0);
        cards.getChildAt(0).findViewById(R.id.clickable_view).performClick();
        returnResult(selector, screen);
    }

    /**
     * Waits until both reference rows exist, then opens the editor for the given row and checks
     * that it is the references editor.
     */
    private Activity openReference(Activity screen, int row) {
        RecyclerView references = view(screen, R.id.references);
        waitFor(() -> references.getAdapter().getItemCount() == 2);
        layOut(references);
        // Rows ignore taps that come too soon after the previous click, so a real-time pause
        // precedes the tap.
        userPause();
        references.findViewHolderForAdapterPosition(row).itemView.performClick();
        Activity editor = next(screen);
        assertTrue(editor instanceof ReferencesActivity);
        return editor;
    }

    /** Clicks and typing pass through half-second throttles that run on the real clock, as a user's pauses do. */
    private static void userPause() {
        // One second of wall-clock time covers the half-second throttles; waitFor keeps moving the
        // app's clock meanwhile.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Taps the view with the given id and starts whatever activity the tap started for a result.
     */
    private static Activity open(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return next(screen);
    }

    /** The screen asks for a new price a second after each change; waits for a fare other than the old one. */
    private static String repriced(Activity screen, String old) {
        // Moving the app's clock by two seconds lets the one-second repricing delay expire before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // If the new fare equals the old one, this fails after waitFor's 30-second limit, so
        // callers must expect a change.
        waitFor(() -> !waitForFare(screen).equals(old));
        return waitForFare(screen);
    }


    /**
     * The adapter may not be set yet, so both the adapter and enough rows are awaited before
     * laying out and clicking.
     */
    private void clickRow(Activity activity, int listId, int position) {
        RecyclerView list = view(activity, listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Clicks the row showing the text, once the list's groups (recent, airports...) have loaded and show it. */
    private static void clickRowWith(Activity activity, int listId, String text) {
        // Layout runs inside the wait because the list's groups load over time and rows only exist
        // once laid out.
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> {
            layOut(list);
            return findText(list, text) != null;
        });
        View row = findText(list, text);
        // The match is a text view inside a row, so the loop climbs to the row itself, the
        // ancestor whose parent is the list, and clicks that.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    private static void layOut(RecyclerView list) {
        // An exact 480 by 2000 pixel size is tall enough to lay out the rows these tests reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Depth-first search in child order for the first shown text view whose whole text equals the
     * given text; hidden views never match, and null means no match.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
