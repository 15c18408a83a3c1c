/*
 * Hosts one booking-details fragment chosen from intent extras: an editable booking goes to a
 * confirm fragment built from the Booking object and an optional time range, any other to a
 * details fragment built from a booking id. The static factories build those intents. On
 * recreation the same fragment is found again by the class-name tag saved in onSaveInstanceState.
 * In both cases it is registered as a back-press listener, so it can consume Back before the
 * activity pops its back stack or finishes, while openConfirmedBooking and cancel end the activity
 * with a result for the caller.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.ui.activities.OnBackPressedListener;
import com.valmelia.booking.lib.ui.activities.booking.details.confirm.ConfirmBookingFragment;
import com.valmelia.booking.lib.ui.activities.booking.details.created.CreatedBookingDetailsFragment;
import com.valmelia.booking.lib.ui.base.FullScreenBaseActivity;
import com.valmelia.booking.lib.ui.base.OnBackPressListenerFragment;
import com.valmelia.booking.lib.utils.annotations.BReceiver;

import java.util.ArrayList;
import java.util.List;

@BReceiver("com.magenta.booking.android.extra.bookings_updated")
public class BookingDetailsActivity extends FullScreenBaseActivity {

    public static final String EXTRA_BOOKING = "extra_booking";
    public static final String EXTRA_BOOKING_ID = "extra_booking_id";
    public static final String EXTRA_EDITABLE = "extra_editable";
    /**
     * Carries the Serializable ResponseTimeRange read in onCreate for the editable path.
     */
    public static final String EXTRA_ETA = "extra_response_time";

    /**
     * Bundle key under which the hosted fragment's tag is saved and later looked up.
     */
    private static final String FRAGMENT_NAME = "fragmentName";

    /**
     * The one hosted fragment, used both for back handling and for saving its tag.
     */
    private OnBackPressListenerFragment fragment;

    private List<OnBackPressedListener> onBackPressedListeners = new ArrayList<>();

    public static Intent intent(Context context, Booking booking, boolean editable, ResponseTimeRange responseTimeRange) {
        // Puts no EXTRA_BOOKING_ID, so onCreate uses this intent's booking only on the editable
        // path; the cast requires Booking to implement Parcelable.
        return new Intent(context, BookingDetailsActivity.class)
                .putExtra(EXTRA_BOOKING, (Parcelable) booking)
                .putExtra(EXTRA_EDITABLE, editable)
                .putExtra(EXTRA_ETA, responseTimeRange);
    }

    /**
     * Sets no EXTRA_ETA, so onCreate reads a null time range. With editable false the details
     * fragment loads the booking's remote id from EXTRA_BOOKING_ID.
     */
    public static Intent intent(Context context, Booking booking, boolean editable) {
        return new Intent(context, BookingDetailsActivity.class)
                .putExtra(EXTRA_BOOKING, (Parcelable) booking)
                .putExtra(EXTRA_BOOKING_ID, booking.getRemoteId())
                .putExtra(EXTRA_EDITABLE, editable);
    }

    /**
     * No booking object is sent, so the fragment works from the id alone.
     */
    public static Intent notEditable(Context context, long id) {
        return new Intent(context, BookingDetailsActivity.class)
                .putExtra(EXTRA_BOOKING_ID, id)
                .putExtra(EXTRA_EDITABLE, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.a_booking_details);

        // A null state means first creation; on recreation the fragment manager has already
        // restored the fragment, so adding it again would create a second one.
        if (state == null) {
            boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, false);
            ResponseTimeRange timeRange = (ResponseTimeRange) getIntent().getSerializableExtra(EXTRA_ETA);
            if (editable) {
                fragment = ConfirmBookingFragment.newInstance((Booking) getIntent().getParcelableExtra(EXTRA_BOOKING), timeRange);
            } else {
                // Falls back to 0 when no id extra was sent.
                fragment = CreatedBookingDetailsFragment.newInstance(getIntent().getLongExtra(EXTRA_BOOKING_ID, 0));
            }
            // The class name is used as the tag so the lookup after recreation can find the
            // fragment again; commitNow attaches it before onCreate continues.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment, fragment.getClass().getName())
                    .commitNow();
        } else {
            fragment = (OnBackPressListenerFragment) getSupportFragmentManager().findFragmentByTag(state.getString(FRAGMENT_NAME));
        }

        // The listener list is new for each activity instance, so it holds just this fragment
        // after every creation.
        attachOnBackPressedListener(fragment);
    }

    private void attachOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListeners.add(listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the tag that replace used, which is the value findFragmentByTag needs on
        // recreation.
        outState.putString(FRAGMENT_NAME, fragment.getClass().getName());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The first listener returning true consumes Back and stops all further handling.
        for (OnBackPressedListener listener : onBackPressedListeners) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        // Only when no listener consumed Back does the activity pop a fragment, or finish when the
        // back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void openConfirmedBooking(Booking cloudBooking) {
        // The caller reads the confirmed booking from the "data" extra of the OK result.
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) cloudBooking));
        finish();
    }

    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
