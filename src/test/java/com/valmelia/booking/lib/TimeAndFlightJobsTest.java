/*
 * Robolectric tests for the pickup-time picker, flight lookup and the airport home screen. Each
 * test signs in and runs one sync task directly on the test thread before building any screen.
 * Screens are built with Robolectric from the intents the previous screen queued. Their results
 * are passed back with `receiveResult` and checked from result intents or dialog texts. Helpers
 * open the picker for the Executive service with capacity checks on, book up an hour on the
 * server, and fake the keyboard opening and closing by changing the display height and dispatching
 * a global layout pass.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.AirportHomeActivity;
import com.valmelia.booking.lib.ui.activities.TransferFlightDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.activities.booking.time.extratime.ExtraTimePickerActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.flightdetails.FlightDetailsActivity;
import com.valmelia.booking.lib.ui.dialogs.TimePickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import antistatic.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimeAndFlightJobsTest extends AppTestCase {

    /**
     * Remote id of the Executive service; it is used both to open the picker and to find the
     * service among the stored ones.
     */
    private static final long EXECUTIVE = 2;

    // ---- job 21: pickup time ----

    /** Job 21: a later pickup time, checked by cmCheck, goes back to the map screen. */
    @Test
    public void laterPickupTimeCheckedByCmCheck() throws Exception {
        // The sync stores the services that the picker and the capacity check need.
        signInAndSync();
        Activity screen = pickupTime(stop("221B Baker Street, London NW1 6XE", 51.5238, -0.1586, -1), false);
        TimePickerView picker = screen.findViewById(R.id.time_picker);
        ((AbstractWheel) picker.findViewById(R.id.day)).setCurrentItem(1);
        // Reads the time the picker holds after its day wheel moved one item past the first day.
        Date chosen = picker.get();
        screen.findViewById(R.id.select).performClick();

        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        BookingDate date = shadowOf(screen).getResultIntent().getParcelableExtra("date");
        // Compared in whole minutes: dividing by 60_000 drops seconds and milliseconds.
        assertEquals(chosen.getTime() / 60_000, date.getDate().getTime() / 60_000);
        assertTrue(date.getDate().after(new Date()));
    }

    /**
     * No past time can be picked: the picker opens on its first day, hour and minute, the earliest allowed time,
     * the car's arrival plus five minutes from now, rounded up to the next five minutes.
     */
    @Test
    public void pickerStartsAtEarliestAllowedTime() throws Exception {
        signInAndSync();
        long before = System.currentTimeMillis();
        Activity screen = pickupTime(stop("221B Baker Street, London NW1 6XE", 51.5238, -0.1586, -1), false);
        TimePickerView picker = screen.findViewById(R.id.time_picker);
        // All three wheels, day, hours and minutes, must open on their first item.
        for (int wheel : new int[] {R.id.day, R.id.hours, R.id.mins}) {
            assertEquals(0, ((AbstractWheel) picker.findViewById(wheel)).getCurrentItem());
        }
        Calendar earliest = Calendar.getInstance();
        earliest.setTime(picker.get());
        // The earliest time is rounded to a multiple of five minutes.
        assertEquals(0, earliest.get(Calendar.MINUTE) % 5);
        // The arrival time passed is 12 minutes, and 5 more makes 17; one minute is taken off the
        // lower bound as slack.
        assertTrue(earliest.getTimeInMillis() > before + 17 * 60_000 - 60_000);
        // The upper bound is 22 minutes from now: 17 plus at most 5 of rounding up.
        assertTrue(earliest.getTimeInMillis() <= System.currentTimeMillis() + 22 * 60_000);
    }

    /** Job 21: when every Executive car of that hour is booked, cmCheck refuses and the screen shows why and stays. */
    @Test
    public void fullHourIsRefusedWithItsMessage() throws Exception {
        signInAndSync();
        Activity screen = pickupTime(stop("221B Baker Street, London NW1 6XE", 51.5238, -0.1586, -1), false);
        TimePickerView picker = screen.findViewById(R.id.time_picker);
        ((AbstractWheel) picker.findViewById(R.id.day)).setCurrentItem(40 + (int) (System.nanoTime() % 15));
        // Both Executive cars of the picked hour are booked on the server, so the capacity check
        // has none left.
        List<Booking> taken = fillHour(picker.get());
        try {
            screen.findViewById(R.id.select).performClick();
            // The refusal arrives as the dialog_fragment dialog, after the server call, so the
            // test polls for it.
            waitUntil(() -> dialogMessage(screen).contains("No Executive (3 pax) is free at"));
            assertFalse(screen.isFinishing());
        } finally {
            // The bookings are cancelled in finally, so the hour is freed even when the assertions
            // fail.
            for (Booking booking : taken) {
                inject(WsClient.class).cancelBooking(booking).toBlocking().first();
            }
        }
    }

    // ---- job 22: flight of the pickup ----

    /** Job 22: a flight number typed in, its landing time chosen and checked, links the airport pickup to the flight. */
    @Test
    public void pickupLinkedToFlight() throws Exception {
        signInAndSync();
        // The stop's special place type is AIRPORT and landing is switched on, so the screen
        // offers the flight section.
        Activity pickup = pickupTime(stop("Heathrow Airport Terminal 5, Hounslow TW6 2GA", 51.4723, -0.4890, Address.AIRPORT), true);
        pickup.findViewById(R.id.flight_information_container).performClick();
        // The click only queues the start; the flight screen is built by hand from that intent.
        Intent open = shadowOf(pickup).getNextStartedActivity();
        assertEquals(FlightDetailsActivity.class.getName(), open.getComponent().getClassName());
        Activity flight = Robolectric.buildActivity(FlightDetailsActivity.class, open).setup().get();

        // The flight lookup runs when the keyboard closes, which `typeFlightNumber` fakes.
        typeFlightNumber(flight, "BA1437");
        waitUntil(() -> flight.findViewById(R.id.button_select).isEnabled());
        assertEquals("Edinburgh (EDI)", text(flight, R.id.label_departure_airport));
        flight.findViewById(R.id.button_select).performClick();
        waitUntil(flight::isFinishing);
        Intent result = shadowOf(flight).getResultIntent();
        assertEquals("BA1437", result.getStringExtra("flight_number"));
        // The result also carries the flight's delay, 20 minutes, as found by the lookup.
        assertEquals(20, result.getIntExtra("flightDelay", 0));

        // The flight result is handed back by hand, as the framework would when the flight screen
        // finishes.
        shadowOf(pickup).receiveResult(open, Activity.RESULT_OK, result);
        assertTrue(text(pickup, R.id.text_flight_number_and_date).startsWith("BA1437, "));
        assertEquals(pickup.getString(R.string.from_departure_airport, "Edinburgh (EDI)"), text(pickup, R.id.departure_airport));

        // After a linked flight comes back, the pickup screen opens the extra-time picker next.
        Intent extra = shadowOf(pickup).getNextStartedActivity();
        assertEquals(ExtraTimePickerActivity.class.getName(), extra.getComponent().getClassName());
        Activity extraTime = Robolectric.buildActivity(ExtraTimePickerActivity.class, extra).setup().get();
        ((AbstractWheel) extraTime.findViewById(R.id.count)).setCurrentItem(1);
        extraTime.findViewById(R.id.action_set).performClick();
        // Wheel item 1 yields 10 minutes, as the assertion pins.
        assertEquals(10, shadowOf(extraTime).getResultIntent().getIntExtra("minutes", -1));
        shadowOf(pickup).receiveResult(extra, Activity.RESULT_OK, shadowOf(extraTime).getResultIntent());

        pickup.findViewById(R.id.select).performClick();
        waitUntil(pickup::isFinishing);
        Intent picked = shadowOf(pickup).getResultIntent();
        // The pickup date is the flight's landing date unchanged; the 10 extra minutes travel
        // separately as hold_off.
        assertEquals(result.getSerializableExtra("date"), ((BookingDate) picked.getParcelableExtra("date")).getDate());
        assertEquals(10, picked.getIntExtra("hold_off", -1));
        assertTrue(picked.getBooleanExtra("linked", false));
        assertEquals("BA1437", picked.getStringExtra("flight_number"));
    }

    /** Job 22: an unknown flight number shows the server's message and offers no landing time. */
    @Test
    public void unknownFlightShowsItsMessage() throws Exception {
        signInAndSync();
        Activity flight = Robolectric.buildActivity(FlightDetailsActivity.class, FlightDetailsActivity.intent(
                RuntimeEnvironment.getApplication(), stop("Heathrow Airport Terminal 5, Hounslow TW6 2GA", 51.4723, -0.4890, Address.AIRPORT),
                null)).setup().get();
        typeFlightNumber(flight, "ZZ999");
        // An unknown flight is reported in the dialog_fragment dialog, so the test polls for its
        // message.
        waitUntil(() -> dialogMessage(flight).contains("Flight ZZ999 is not known"));
        assertFalse(flight.findViewById(R.id.button_select).isEnabled());
        // With no flight found, the landing time section stays gone.
        assertEquals(View.GONE, flight.findViewById(R.id.layout_landing_time).getVisibility());
    }

    // ---- job 23: airport home ----

    /** Job 23: on the airport home a flight number found leads into a new airport booking, on to the other address. */
    @Test
    public void airportHomeFlightNumberLeadsIntoBooking() throws Exception {
        signInAndSync();
        AirportHomeActivity home = Robolectric.buildActivity(AirportHomeActivity.class,
                AirportHomeActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) home.findViewById(R.id.editFlightNumber)).setText("BA1437");
        // The search starts the transfer details screen; its intent is taken and the screen is
        // built by hand.
        home.findViewById(R.id.buttonSearch).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TransferFlightDetailsActivity.class.getName(), open.getComponent().getClassName());

        Activity details = Robolectric.buildActivity(TransferFlightDetailsActivity.class, open).setup().get();
        waitUntil(() -> details.findViewById(R.id.button_select).isEnabled());
        // The details label shows the home-side airport, while the result carries the other end as
        // counterpartAirport.
        assertEquals("Heathrow Terminal 5", text(details, R.id.label_departure_airport));
        details.findViewById(R.id.button_select).performClick();
        waitUntil(details::isFinishing);
        Intent result = shadowOf(details).getResultIntent();
        assertEquals("Edinburgh (EDI)", result.getStringExtra("counterpartAirport"));

        // Passing the result back makes home start the booking flow with a prefilled booking.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, result);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        Booking booking = next.getParcelableExtra(com.valmelia.booking.lib.ui.base.BaseActivity.EXTRA_BOOKING);
        // Stop 0 is the airport pickup, carrying the flight number and the other airport as
        // departure.
        BookingStop airport = booking.getStops().get(0);
        assertEquals("BA1437", airport.getFlightNumber());
        assertEquals("Edinburgh (EDI)", airport.getDepartureAirport());
        assertTrue(airport.isPickup());
    }

    /** Job 23: an unknown flight number on the airport home shows the server's message and offers no date. */
    @Test
    public void airportHomeUnknownFlightShowsItsMessage() throws Exception {
        signInAndSync();
        Activity details = Robolectric.buildActivity(TransferFlightDetailsActivity.class,
                TransferFlightDetailsActivity.intent(RuntimeEnvironment.getApplication(), "ZZ999", null)).setup().get();
        // This screen reports an unknown flight in a framework alert, read through
        // android.R.id.message, not in the dialog_fragment layout.
        waitUntil(() -> alertMessage(details).contains("Flight ZZ999 is not known"));
        assertFalse(details.findViewById(R.id.button_select).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.layout_landing_time).getVisibility());
    }

    /** Job 23: a flight that only arrives, twice a day, offers both directions; "To airport" finds no trip and picks nothing. */
    @Test
    public void directionWithoutTripPicksNothing() throws Exception {
        signInAndSync();
        AppCompatActivity details = (AppCompatActivity) Robolectric.buildActivity(TransferFlightDetailsActivity.class,
                TransferFlightDetailsActivity.intent(RuntimeEnvironment.getApplication(), "LX456", null)).setup().get();
        // Waits for the direction dialog to show its message.
        waitUntil(() -> !dialogMessage(details).isEmpty());
        View dialog = details.getSupportFragmentManager().findFragmentByTag("dialog_fragment").getView();
        // "To airport" finds no trip, so select stays disabled; switching to "From airport"
        // enables it.
        withText(dialog, details.getString(R.string.to_airport)).performClick();
        assertFalse(details.findViewById(R.id.button_select).isEnabled());
        withText(dialog, details.getString(R.string.from_airport)).performClick();
        assertTrue(details.findViewById(R.id.button_select).isEnabled());
    }

    // ---- shared steps ----

    private static void signInAndSync() throws Exception {
        // Signs in, then runs one sync task straight on the test thread, so services and bookings
        // are stored before any screen opens.
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        ((Runnable) ((AndroidBookingApp) RuntimeEnvironment.getApplication()).getSyncProcessor().createSyncTask(false)).run();
    }

    /** The pickup-time screen as the map screen opens it for the Executive service, whose capacity is checked. */
    private static Activity pickupTime(BookingStop stop, boolean airport) {
        // The 12-minute arrival sets the earliest pickup time, and `checkCapacityManagement` sends
        // every select through the server check.
        PickupTimeArguments arguments = PickupTimeArguments.builder()
                .setShowPlace(true)
                .setAddress(stop)
                .setExpectedTimeArrival(12)
                .setLandingSwitchedOn(airport)
                .setBookingServiceId(EXECUTIVE)
                .checkCapacityManagement(true)
                .create();
        return Robolectric.buildActivity(PickupTimeActivity.class,
                PickupTimeActivity.intent(RuntimeEnvironment.getApplication(), arguments)).setup().get();
    }

    private static BookingStop stop(String details, double latitude, double longitude, int specialPlaceType) {
        Address address = new Address();
        address.setAddress(details);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setSpecialPlaceType(specialPlaceType);
        BookingStop stop = new BookingStop(new AddressPlace(address));
        stop.setType(BookingStop.StopType.PICKUP);
        return stop;
    }

    /** Books both Executive cars of the hour of the given time (the service takes two an hour). */
    private static List<Booking> fillHour(Date at) throws Exception {
        BookingService executive = null;
        // Keeps the last stored service whose remote id is EXECUTIVE. If the sync stored none, it
        // stays null and the bookings get no service.
        for (BookingService service : inject(BookingDataBaseHelper.class).getDao(BookingService.class).queryForAll()) {
            executive = service.getRemoteId() == EXECUTIVE ? service : executive;
        }
        List<Booking> taken = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Booking booking = BookingBusinessLogic.createNewBooking(inject(LoginManager.class).getCurrentUser(),
                    inject(BookingDataBaseHelper.class));
            BookingBusinessLogic.createStop(booking, new AddressPlace(stop("221B Baker Street, London NW1 6XE", 51.5238, -0.1586, -1)),
                    BookingStop.StopType.PICKUP);
            BookingBusinessLogic.createStop(booking, new AddressPlace(stop("British Museum, Great Russell Street, London WC1B 3DG",
                    51.5194, -0.127, -1)), BookingStop.StopType.DROP);
            booking.setServiceRecord(executive);
            booking.setBookingDate(new BookingDate(at));
            // The server's copy of each booking is kept so the caller can cancel exactly these.
            taken.add(inject(WsClient.class).createBooking(booking));
        }
        return taken;
    }

    /**
     * The user types the flight number and closes the keyboard: the window's visible frame shrinks while the
     * keyboard is up and grows back when it goes.
     */
    private static void typeFlightNumber(Activity flight, String number) {
        EditText edit = flight.findViewById(R.id.edit_flight_num);
        edit.requestFocus();
        edit.setText(number);
        View root = flight.getWindow().getDecorView();
        // The keyboard is opened to half the root height and then closed; each step is followed by
        // a global layout pass.
        setKeyboardHeight(root, root.getHeight() / 2);
        setKeyboardHeight(root, 0);
    }

    /** The keyboard covers the bottom of the screen: the window's visible frame (the display's, under Robolectric) shrinks by its height. */
    private static void setKeyboardHeight(View root, int height) {
        // The display height becomes the root height minus the keyboard height; with 0 it returns
        // to the full root height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - height);
        // The global layout pass is dispatched by hand so that listeners watching the visible
        // frame run.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** The message of the full-screen dialog the screen shows, or "" while none is shown. */
    private static String dialogMessage(Activity activity) {
        Fragment dialog = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        // Also answers "" while the fragment exists but has no view yet, so polling loops keep
        // waiting.
        return dialog == null || dialog.getView() == null ? "" : text(dialog.getView(), R.id.message);
    }

    /** The message of the alert the screen shows, or "" while none is shown. */
    private static String alertMessage(Activity activity) {
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            // The first DialogFragment whose dialog exists is read; any later ones are ignored.
            if (fragment instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) fragment).getDialog() != null) {
                TextView message = ((android.support.v4.app.DialogFragment) fragment).getDialog().findViewById(android.R.id.message);
                // A dialog without a framework message view gives "" rather than failing.
                return message == null ? "" : message.getText().toString();
            }
        }
        return "";
    }
}
