/*
 * Hosts the flight-details screen, where the user picks a flight and landing time for a pickup,
 * and returns that choice as an activity result. intent() packs the booking stop and pickup date.
 * onCreate sets up the toolbar. On first creation it builds FlightDetailsFragment from those
 * extras; otherwise it finds the fragment by FlightDetailsFragment.TAG. The fragment reports the
 * final choice through onFlightDateSelected and opens full-screen dialogs through showSolidDialog.
 * Back presses go to the fragment first and then to the default handling. onResume logs a
 * screen-view event.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.base.OnBackPressListenerFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.BundleBuilder;

import java.util.Date;

public class FlightDetailsActivity extends BaseActivity {

    private static final String EXTRA_BOOKING_STOP = "extra_booking_stop";
    private static final String EXTRA_DATE = "date";

    private OnBackPressListenerFragment fragment;

    public static Intent intent(Context context, BookingStop stop, Date pickupTime) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOKING_STOP, stop);
        // The date is stored as Serializable; onCreate reads it back with getSerializableExtra
        // under the same key.
        args.putSerializable(EXTRA_DATE, pickupTime);
        return new Intent(context, FlightDetailsActivity.class).putExtras(args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_flight_details);

        injectViews();

        if (savedInstanceState == null) {
            fragment = FlightDetailsFragment.newInstance((BookingStop) getIntent().getParcelableExtra(EXTRA_BOOKING_STOP),
                    (Date) getIntent().getSerializableExtra(EXTRA_DATE));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment, FlightDetailsFragment.TAG)
                    .commitNow();
        } else {
            // The field is typed as OnBackPressListenerFragment, so onBackPressed can reach the
            // fragment's handler. It must be set on both branches, because onBackPressed
            // dereferences it.
            fragment = (FlightDetailsFragment) getSupportFragmentManager().findFragmentByTag(FlightDetailsFragment.TAG);
        }
    }

    private void injectViews() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        setSupportActionBar(echoToolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        echoToolbar.setTitle(getString(R.string.flight_details));
    }

    /**
     * Note the parameter order: date comes before flightNumber, the reverse of the fragment's view
     * method.
     */
    public void onFlightDateSelected(Date date, String flightNumber, FlightStatus flightStatus, Address pickupAddress, String departureAirport, int realFlightDelay) {
        // Callers read the result under these literal keys: "date", "flightStatus",
        // "flight_number", "departureAirport", "flightDelay" and "address". The cast to Parcelable
        // selects the Parcelable overload of putExtra for the address.
        setResult(RESULT_OK, new Intent().putExtra("date", date)
                .putExtra("flightStatus", flightStatus)
                .putExtra("flight_number", flightNumber)
                .putExtra("departureAirport", departureAirport)
                .putExtra("flightDelay", realFlightDelay)
                .putExtra("address", (Parcelable) pickupAddress));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLog.logEvent("booking_screen_view", new BundleBuilder()
                .put("screen_name", "Flight_checker_screen")
                .build());
    }

    /**
     * The dialog replaces the window's root content (android.R.id.content), not the layout's
     * R.id.content that holds the screen fragment. The back-stack entry, named after the dialog
     * class, lets a back press remove it.
     */
    public void showSolidDialog(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        fragment,
                        "dialog_fragment")
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment's return value is ignored. The default handling always runs next, popping a
        // shown dialog off the back stack or, if none, finishing the activity.
        fragment.onBackPressed();
        super.onBackPressed();
    }
}
