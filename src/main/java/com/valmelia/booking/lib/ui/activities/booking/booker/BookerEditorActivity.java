/*
 * Hosts the booker editing screen and returns its result to the caller. An intent built by
 * intent() carries a Passenger; onCreate turns it into the editor fragment on first launch, or
 * finds the restored fragment after recreation, and then sets up the toolbar. When the fragment's
 * presenter accepts the form, the fragment calls complete(), which finishes with RESULT_OK and the
 * edited passenger under the "data" extra.
 */
package com.valmelia.booking.lib.ui.activities.booking.booker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class BookerEditorActivity extends BaseActivity {

    private static final String EXTRA_PASSENGER = "extra_passenger";

    /**
     * The Passenger is cast to Parcelable so the Parcelable overload of putExtra is chosen;
     * onCreate reads it back with getParcelableExtra under the same key.
     */
    public static Intent intent(Context context, Passenger passenger) {
        return new Intent(context, BookerEditorActivity.class)
                .putExtra(EXTRA_PASSENGER, (Parcelable) passenger);
    }

    private BookerEditorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        // On a fresh start the fragment is built from the intent's passenger, and commitNow
        // attaches it synchronously before injectViews runs. After recreation the fragment manager
        // restores the fragment itself, so it is looked up by its class-name tag rather than added
        // a second time.
        if (savedInstanceState == null) {
            fragment = BookerEditorFragment.newInstance((Passenger) getIntent().getParcelableExtra(EXTRA_PASSENGER));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, BookerEditorFragment.class.getName())
                    .commitNow();
        } else {
            fragment = (BookerEditorFragment) getSupportFragmentManager().findFragmentByTag(BookerEditorFragment.class.getName());
        }
        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_booker);
        // The inner Toolbar of the EchoToolbar becomes the action bar; the action bar's own title
        // is hidden because the title is set on the EchoToolbar.
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Called by the fragment only after validation passes; the caller reads the passenger from the
     * "data" extra.
     */
    public void complete(Passenger passenger) {
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) passenger));
        finish();
    }
}
