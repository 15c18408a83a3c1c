/*
 * Shows a screen for picking a number of extra minutes and hands the choice back to the caller as
 * an activity result. A caller builds the launch intent with intent(). On first creation onCreate
 * reads the starting minutes and adds a picker fragment; after recreation it finds the existing
 * fragment by tag instead. The fragment calls complete(), which puts the minutes in the result
 * under EXTRA_MINUTES and finishes with a slide-down transition.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.extratime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class ExtraTimePickerActivity extends BaseActivity {

    /**
     * The same key carries the starting value in the launch intent and the picked value in the
     * result intent.
     */
    public static final String EXTRA_MINUTES = "minutes";

    public static Intent intent(Context context, int currentMinutes) {
        return new Intent(context, ExtraTimePickerActivity.class)
                .putExtra(EXTRA_MINUTES, currentMinutes);
    }

    private ExtraTimePickerFragment fragment;

    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        // The fragment manager restores the fragment after recreation, so adding one here each
        // time would put a second copy in the container.
        if (savedInstanceState == null) {
            int defaultMinutes = bookingPropertiesProvider.getDefaultHoldOffTime();
            // The provider's default applies only when the extra is absent; intents built by
            // intent() always carry it.
            int initialMinutes = getIntent().getIntExtra(EXTRA_MINUTES, defaultMinutes);
            fragment = ExtraTimePickerFragment.newInstance(initialMinutes);
            // commitNow attaches the fragment before onCreate moves on to the toolbar setup.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, ExtraTimePickerFragment.class.getName())
                    .commitNow();
        } else {
            // This lookup only finds the fragment because the add above used the same class-name
            // tag.
            fragment = (ExtraTimePickerFragment) getSupportFragmentManager().findFragmentByTag(ExtraTimePickerFragment.class.getName());
        }

        injectViews();
    }

    private void injectViews() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.toolbar);
        echoToolbar.setTitle(getString(R.string.delay_pickup_by_title));
        setSupportActionBar(echoToolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }


    @Override
    public void finish() {
        // Every finish goes through here, including the one in complete(), so the screen always
        // leaves with the slide-down animation.
        overridePendingTransition(R.transition.not_move, R.transition.slide_down);
        super.finish();
    }

    /**
     * Called from the fragment's set button. For example, picking 15 returns RESULT_OK with an
     * intent whose "minutes" extra is 15.
     */
    public void complete(int extraMinutes) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MINUTES, extraMinutes));
        finish();
    }
}
