/*
 * Provides the shared steps for tests of the confirm screen: building a booking, opening the
 * screen, reading the drawn fare, and moving between activities started for a result. A test opens
 * the screen with openConfirmScreen and starts each child with next. It hands the child's result
 * back with returnResult, which uses up the same started-activity entry that next only peeked at.
 * waitFor and idle move the main looper's clock, so delayed work, such as repricing, comes due.
 * confirm clicks the confirm button and reads back the booking the screen returns as its result.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The steps of the tests that drive the confirm screen (BookingDetailsActivity, editable) and the screens it opens. */
public abstract class ConfirmScreenTestCase extends AppTestCase {

    /** A new booking from Baker Street to the British Museum, built as the map screen builds it, after the app's sync. */
    protected static Booking newBooking() {
        ((Runnable) ((AndroidBookingApp) RuntimeEnvironment.getApplication()).getSyncProcessor().createSyncTask(false)).run();
        // The sync task is run on the test thread just before this, so its data is in place before
        // the booking is built; the booking gets a pickup and a drop.
        Booking booking = BookingBusinessLogic.createNewBooking(inject(LoginManager.class).getCurrentUser(),
                inject(BookingDataBaseHelper.class));
        BookingBusinessLogic.createStop(booking, place("221B Baker Street, London NW1 6XE", 51.5238, -0.1586), BookingStop.StopType.PICKUP);
        BookingBusinessLogic.createStop(booking, place("British Museum, Great Russell Street, London WC1B 3DG", 51.5194, -0.127),
                BookingStop.StopType.DROP);
        return booking;
    }

    /**
     * setup runs the activity through create, start and resume; true opens the screen in its
     * editable form.
     */
    protected static Activity openConfirmScreen(Booking booking) {
        return Robolectric.buildActivity(BookingDetailsActivity.class,
                BookingDetailsActivity.intent(RuntimeEnvironment.getApplication(), booking, true, null)).setup().get();
    }

    /** Waits for a priced label on the confirm button, as it reads after the screen draws it. */
    protected static String waitForFare(Activity screen) {
        TextView button = screen.findViewById(R.id.action_confirm);
        // The label is read after drawing because it may change during drawing; " for " appears
        // once a price is shown.
        waitFor(() -> drawnText(button).contains(" for "));
        return drawnText(button);
    }

    protected static String drawnText(TextView view) {
        // A small 100 by 40 bitmap is enough to make the view draw; nothing drawn is inspected.
        view.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
        return view.getText().toString();
    }

    /** Starts the activity that the screen started for a result, from the screen's own intent. */
    protected static Activity next(Activity screen) {
        idle();
        // Peeking leaves the entry in place so that returnResult can take it later and reply to
        // the same request.
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
    }

    /** Hands the finished activity's result back to the screen that started it. */
    protected static void returnResult(Activity finished, Activity caller) {
        // The child must finish first, so its result code and data are set when they are passed
        // back.
        waitFor(finished::isFinishing);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The original intent is passed so the caller gets the reply matched to the request it
        // made.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected static double price(String fare) {
        // Every character but digits and dots is dropped, so a label reading "£15.00" gives 15.0;
        // the label must carry one number only.
        return Double.parseDouble(fare.replaceAll("[^0-9.]", ""));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity activity, int id) {
        // The cast is unchecked, so asking for the wrong view type fails at the caller's
        // assignment.
        return (T) activity.findViewById(id);
    }

    protected static void idle() {
        // Moves the main looper's clock by 50 ms and runs every task that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Like waitUntil, but lets the app's clock run too, so delayed main-thread work comes due. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        // The condition is checked before the first idle, so one that already holds returns
        // without moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 30 s");
            }
            idle();
            try {
                // Each round moves the app's clock by 50 ms and sleeps 20 ms of real time, so
                // background threads can progress within the 30-second budget.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static Booking confirm(Activity screen) {
        screen.findViewById(R.id.action_confirm).performClick();
        try {
            waitFor(screen::isFinishing);
        } catch (AssertionError e) {
            // On a timeout the error carries every text on the screen, such as a refusal message,
            // to show why confirming failed.
            throw new AssertionError("not confirmed; the screen shows: " + texts(screen.getWindow().getDecorView()), e);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The created booking comes back in the result under the "data" extra.
        return shadowOf(screen).getResultIntent().getParcelableExtra("data");
    }

    /**
     * Gathers the texts of all text views, including buttons and edit fields, depth-first, each
     * followed by " | "; views of other kinds add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
