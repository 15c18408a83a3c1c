/*
 * Hosts BookingNotesFragment under a toolbar, passing it the starting notes from the launch intent
 * and returning the edited notes to the caller. A caller builds the launch intent with intent().
 * When the user saves, the fragment calls complete(), which sets RESULT_OK with the text under the
 * "data" extra and finishes the activity.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class BookingNotesActivity extends BaseActivity {

    private static final String EXTRA_NOTES = "extra_notes";

    private BookingNotesFragment fragment;

    public static Intent intent(Context context, String notes) {
        return new Intent(context, BookingNotesActivity.class)
                .putExtra(EXTRA_NOTES, notes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        // On first creation the fragment is added, and commitNow runs the transaction at once.
        // After recreation the fragment manager has already restored the fragment, so it is only
        // looked up by tag, which avoids adding a second copy.
        if (savedInstanceState == null) {
            fragment = BookingNotesFragment.newInstance(getIntent().getStringExtra(EXTRA_NOTES));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, BookingNotesFragment.class.getName())
                    .commitNow();
        } else {
            fragment = (BookingNotesFragment) getSupportFragmentManager()
                    .findFragmentByTag(BookingNotesFragment.class.getName());
        }

        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.title_booking_notes);

        setSupportActionBar(toolbar.getToolbar());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is set on the toolbar view itself, so the action bar's own title is
            // hidden.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void complete(String data) {
        setResult(RESULT_OK, new Intent().putExtra("data", data));
        finish();
    }
}
