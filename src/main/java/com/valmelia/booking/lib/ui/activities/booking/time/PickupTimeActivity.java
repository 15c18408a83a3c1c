/*
 * Hosts the pickup time fragment full screen and returns the chosen pickup details as the activity
 * result. Its input arrives as a PickupTimeArguments bundle nested under the "data" extra, and
 * both the fragment and the toolbar setup read it. onCreate adds the fragment once and finds it
 * again by tag after recreation. onPickupTimeSelect packs the selection into the result intent and
 * closes the screen. showInDialogContainer puts a fragment into a separate dialog container.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.ui.base.FullScreenBaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class PickupTimeActivity extends FullScreenBaseActivity {

    private PickupTimeFragment fragment;

    public static Intent intent(Context context, PickupTimeArguments pickupTimeArguments) {
        Bundle args = pickupTimeArguments.toBundle();
        // The arguments travel as a nested bundle under the "data" key; onCreate and injectViews
        // both read that same key back.
        return new Intent(context, PickupTimeActivity.class).putExtra("data", args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pickup);
        injectViews();
        // A new fragment is added only on first creation. After recreation the fragment manager
        // has already restored it, so it is looked up by tag instead of being added a second time.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("data");
            fragment = PickupTimeFragment.newInstance(args);
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment, PickupTimeFragment.TAG)
                    .commitNow();
        } else {
            fragment = (PickupTimeFragment) getSupportFragmentManager().findFragmentByTag(PickupTimeFragment.TAG);
        }
    }

    private void injectViews() {
        EchoToolbar toolbar = findViewById(R.id.echo_toolbar);
        toolbar.setupToolbarForFullscreen();
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        boolean showPlace = new PickupTimeArguments(getIntent().getBundleExtra("data")).isShowPlace();
        // When the place is not shown, the content frame is pushed down by the toolbar height plus
        // the status bar height. For example, a 56px toolbar and a 24px status bar give an 80px
        // top margin.
        if (!showPlace) {
            toolbar.setBackgroundColor(Color.WHITE);
            toolbar.setTitle(R.string.pickup_time_title);
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            int statusbarHeight = getResources().getDimensionPixelSize(R.dimen.statusbar_height);
            FrameLayout frameLayout = findViewById(R.id.content);
            // Building RelativeLayout params from the frame's current params keeps its width and
            // height while only the top margin changes.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frameLayout.getLayoutParams());
            layoutParams.setMargins(0, toolbarHeight + statusbarHeight, 0, 0);
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    public void onPickupTimeSelect(BookingDate date, int holdOffMinutes, boolean landingSwitchedOn, String flightNumber,
                                   BookingStop stop, String departureAirport) {
        // The cast makes putExtra take its Parcelable overload for the stop.
        setResult(RESULT_OK, new Intent()
                .putExtra("date", date)
                .putExtra("hold_off", holdOffMinutes)
                .putExtra("linked", landingSwitchedOn)
                .putExtra("flight_number", flightNumber)
                .putExtra("departureAirport", departureAirport)
                .putExtra("booking_stop", (Parcelable) stop));
        finish();
    }

    public void showInDialogContainer(Fragment fragment) {
        // replace removes any fragment already in the dialog container, so it holds at most one.
        // commit is asynchronous, unlike the commitNow in onCreate.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dialog_container, fragment, "dialog_fragment")
                .commit();
    }

}
