/*
 * Drives the editable confirm screen and checks the price, the services, extras, passenger count,
 * lead passenger and zone checks. Each test signs in, builds a two-stop booking through
 * ConfirmScreenTestCase, opens the screen and waits for its fare. It then works through the child
 * screens, passing results back with returnResult, and checks either the button's label or the
 * booking stored on the server after confirm.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.ServicesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmBookingJobsTest extends ConfirmScreenTestCase {

    /** Job 24: the confirm screen shows the price from booking/getPrice2; confirming creates, stores and returns the booking. */
    @Test
    public void job24ConfirmCreatesBooking() throws Exception {
        Activity screen = openConfirmScreen(anna());
        String fare = waitForFare(screen);
        // The label is asserted as the message too, so a failure shows what the button read.
        assertTrue(fare, fare.startsWith("Book car for "));

        Booking created = confirm(screen);
        assertNotNull(created.getRemoteId());
        // The created booking must be in the local database as well as on the server, both looked
        // up by its remote id.
        assertNotNull(inject(BookingDataBaseHelper.class).getBookingByRemoteId(created.getRemoteId()));
        assertNotNull(serverBooking(created.getRemoteId()));
    }

    /** Job 25: choosing another service on the confirm screen checks its availability and prices the booking with it. */
    @Test
    public void job25ChangeServiceRepricesBooking() throws Exception {
        Activity screen = openConfirmScreen(anna());
        String saloonFare = waitForFare(screen);

        screen.findViewById(R.id.booking_service_container).performClick();
        waitFor(() -> screen.findViewById(R.id.pager) != null);
        ViewPager pager = screen.findViewById(R.id.pager);
        ServicesAdapter services = (ServicesAdapter) pager.getAdapter();
        // Searches the pager's services by name for the first one starting with "Executive"; if
        // none matches, getItem runs past the end and the test fails there.
        int executive = 0;
        while (!services.getItem(executive).getName().startsWith("Executive")) {
            executive++;
        }
        pager.setCurrentItem(executive);
        View choose = screen.findViewById(R.id.action_set);
        // The set button is enabled only after the chosen service's availability check passes.
        waitFor(choose::isEnabled);
        choose.performClick();

        waitFor(() -> !waitForFare(screen).equals(saloonFare));
        assertEquals("Executive", this.<TextView>view(screen, R.id.booking_service_name).getText().toString());
        assertEquals("Book car for £15.00", waitForFare(screen));
    }

    /** Job 26: a count chosen for an extra reaches the confirm screen and the price. */
    @Test
    public void job26ExtrasReachPrice() throws Exception {
        Booking booking = anna();
        // Extras come from the background sync, so they must be stored before the screen opens or
        // the extras list would be empty.
        syncReferenceData();
        Activity screen = openConfirmScreen(booking);
        String plainFare = waitForFare(screen);

        screen.findViewById(R.id.add_extras).performClick();
        Activity extras = next(screen);
        clickRow(extras, 0);
        Activity picker = next(extras);
        AbstractWheel wheel = picker.findViewById(R.id.count);
        // Wheel index 1 gives a count of two, as the "× 2" label below shows.
        wheel.setCurrentItem(1);
        picker.findViewById(R.id.action_set).performClick();
        returnResult(picker, extras);
        extras.findViewById(R.id.action_select).performClick();
        returnResult(extras, screen);

        assertEquals("Child seat \u00D7 2", this.<TextView>view(screen, R.id.booking_extras).getText().toString());
        waitFor(() -> !waitForFare(screen).equals(plainFare));
        // Two of the first extra raise the fare by 10.00 in all.
        assertEquals(price(plainFare) + 10, price(waitForFare(screen)), 0.001);
    }

    /** Job 27: the passenger count, offered up to the service's seats, reaches the created booking. */
    @Test
    public void job27PassengerCountReachesBooking() throws Exception {
        Activity screen = openConfirmScreen(anna());
        waitForFare(screen);

        screen.findViewById(R.id.passenger_container).performClick();
        Activity passengers = next(screen);
        // Four rows are offered for the service's seats.
        assertEquals(4, this.<RecyclerView>view(passengers, R.id.recycler_view).getAdapter().getItemCount());
        clickRow(passengers, 2);
        passengers.findViewById(R.id.action_select).performClick();
        returnResult(passengers, screen);
        // Row 2 means three passengers in all; the server below records two additional passengers
        // besides the lead one.
        assertEquals("3 passengers", this.<TextView>view(screen, R.id.passengers).getText().toString());

        Booking created = confirm(screen);
        assertEquals(2, serverBooking(created.getRemoteId()).getAdditionalPassengers());
    }

    /** Job 28: the lead passenger's name and phone, with the chosen country's code, reach the booking. */
    @Test
    public void job28BookerDetailsReachBooking() throws Exception {
        Activity screen = openConfirmScreen(anna());
        waitForFare(screen);

        Activity booker = openBookerEditor(screen);
        this.<EditText>view(booker, R.id.booker_name).setText("Carla Guest");
        booker.findViewById(R.id.booker_phone_container).performClick();
        Activity countries = next(booker);
        this.<EditText>view(countries, R.id.search_view).setText("Ireland");
        RecyclerView list = view(countries, R.id.recycler_view);
        // Searching narrows the country list to a single row, which row 0 then picks.
        waitFor(() -> list.getAdapter().getItemCount() == 1);  // Ireland alone
        clickRow(countries, 0);
        returnResult(countries, booker);
        this.<EditText>view(booker, R.id.booker_phone).setText("851234567");
        booker.findViewById(R.id.action_save).performClick();
        returnResult(booker, screen);
        assertEquals("Carla Guest", this.<TextView>view(screen, R.id.booker_name).getText().toString());

        Passenger lead = serverBooking(confirm(screen).getRemoteId()).getFirstPassenger();
        assertEquals("Carla Guest", lead.getFullName());
        // The chosen country's code is put before the typed number to form the stored phone.
        assertEquals("+353851234567", lead.getPhone());
    }

    /** Job 28: a phone number that is not valid keeps the editor open and says so. */
    @Test
    public void bookerWithInvalidPhoneShowsMessage() throws Exception {
        Activity screen = openConfirmScreen(anna());
        Activity booker = openBookerEditor(screen);
        // A two-digit number is rejected by the editor's phone check.
        this.<EditText>view(booker, R.id.booker_phone).setText("12");
        booker.findViewById(R.id.action_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(booker.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_passenger_phone),
                this.<TextView>view(booker, R.id.information).getText().toString());
    }

    /** Job 24: a stop outside the served zone gets the server's answer on the screen, and the booking can't be confirmed. */
    @Test
    public void outOfZoneStopIsRefusedAtPricing() throws Exception {
        Booking booking = anna();
        // A third stop is added outside the served zone, so pricing is refused by the server.
        BookingBusinessLogic.createStop(booking, place("Brighton Pier, Madeira Drive, Brighton BN2 1TW", 50.8169, -0.1367),
                BookingStop.StopType.DROP);
        Activity screen = openConfirmScreen(booking);
        TextView warning = view(screen, R.id.information);
        // The server's refusal text is shown in the information line instead of a fare.
        waitFor(() -> warning.getText().toString().startsWith("We don't operate at Brighton Pier"));
        assertFalse(screen.findViewById(R.id.action_confirm).isEnabled());
    }

    /**
     * The confirm screen re-lays out its confirm bar on every layout pass, so a display that draws
     * frames without time passing would never go idle: frames come every 16 ms of the app's clock.
     */
    @Before
    public void displayDrawsAt60Hz() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private Booking anna() throws Exception {
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        return newBooking();
    }

    private static Activity openBookerEditor(Activity screen) {
        screen.findViewById(R.id.booker_container).performClick();
        return next(screen);
    }


    /**
     * Scrolling to the position before layout lets rows beyond the first screenful get a view
     * holder; idling then lets the click's work run.
     */
    private static void clickRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app's background synchronisation, as signing in does, and waits until the extras are stored. */
    private static void syncReferenceData() throws Exception {
        ((AndroidBookingApp) RuntimeEnvironment.getApplication()).getSyncProcessor().launchSynchronisation();
        // Polls the database until at least one extra is stored; the SQLException is wrapped
        // because BooleanSupplier cannot throw checked exceptions.
        BookingDataBaseHelper db = inject(BookingDataBaseHelper.class);
        waitFor(() -> {
            try {
                return db.getDao(BookingExtra.class).countOf() > 0;
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

}
