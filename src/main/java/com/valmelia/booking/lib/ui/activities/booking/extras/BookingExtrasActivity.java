/*
 * Hosts the booking-extras picker and returns the user's choice to whichever screen started it. A
 * caller builds the launch intent with `intent()`, which carries the already chosen extra values.
 * `onCreate` hands that list to a `BookingExtrasFragment` and sets up the toolbar. When the
 * fragment reports a final selection, `onSelect` returns it as `RESULT_OK` under the key `"data"`
 * and closes the screen.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

import java.util.ArrayList;
import java.util.List;

public class BookingExtrasActivity extends BaseActivity {
    public static final String EXTRA_BOOKING_EXTRAS = "extra_booking_extras";
    private static final String TAG_FRAGMENT = BookingExtrasFragment.class.getSimpleName();
    private BookingExtrasFragment fragment;

    /**
     * The list is copied into an `ArrayList` because `putParcelableArrayListExtra` only accepts
     * that type; the caller may pass any `List`.
     */
    public static Intent intent(Context context, List<BookingExtraValue> extras) {
        return new Intent(context, BookingExtrasActivity.class)
                .putParcelableArrayListExtra(EXTRA_BOOKING_EXTRAS, new ArrayList<>(extras));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        injectViews();

        // A new fragment is only added on first launch. After recreation the fragment manager has
        // already restored it, so it is looked up by tag instead of being added twice. `commitNow`
        // attaches it before `onCreate` returns.
        if (savedInstanceState == null) {
            fragment = BookingExtrasFragment.newInstance(getIntent().getParcelableArrayListExtra(EXTRA_BOOKING_EXTRAS));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, TAG_FRAGMENT)
                    .commitNow();
        } else {
            fragment = (BookingExtrasFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        }
    }

    private void injectViews() {
        EchoToolbar appToolbar = findViewById(R.id.toolbar);
        appToolbar.setTitle(R.string.title_booking_extras);
        setSupportActionBar(appToolbar.getToolbar());
        // The action bar's own title is switched off, so the visible title is the one set on the
        // `EchoToolbar`.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Replies to the caller with the selected extras under `"data"`, then finishes.
     */
    public void onSelect(List<BookingExtra> data) {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", new ArrayList<>(data)));
        finish();
    }
}
