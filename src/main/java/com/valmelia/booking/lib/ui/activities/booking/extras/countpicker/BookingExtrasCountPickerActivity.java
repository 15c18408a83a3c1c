/*
 * Hosts the count-picker fragment in a simple container layout for one booking extra, which
 * arrives as a Parcelable intent extra. The activity shows the extra's name in the toolbar and
 * returns the updated extra to the caller. The fragment is created only on first launch; after
 * recreation the existing one is looked up by tag. complete puts the extra under the "data" key
 * with RESULT_OK and closes the activity with a slide-down transition.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class BookingExtrasCountPickerActivity extends BaseActivity {

    private static final String TAG_FRAGMENT = BookingExtrasCountPickerFragment.class.getName();
    private static final String EXTRA_VALUE = "extra_value";
    private BookingExtrasCountPickerFragment fragment;

    /**
     * Create Intent for this activity
     *
     * @param context    context
     * @param bookingExtra select value
     * @return intent
     */
    public static Intent intent(Context context, BookingExtra bookingExtra) {
        // The cast selects the Parcelable overload of putExtra, which matches the
        // getParcelableExtra reads in onCreate and injectViews.
        return new Intent(context, BookingExtrasCountPickerActivity.class).putExtra(EXTRA_VALUE, (Parcelable) bookingExtra);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);
        // Creating the fragment only when there is no saved state avoids adding a second copy on
        // top of the one the fragment manager restores.
        if (savedInstanceState == null) {
            fragment = BookingExtrasCountPickerFragment.newInstance((BookingExtra) getIntent().getParcelableExtra(EXTRA_VALUE));
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // continues.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, TAG_FRAGMENT)
                    .commitNow();
        } else {
            fragment = (BookingExtrasCountPickerFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        }
        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = findViewById(R.id.toolbar);
        // The title is read from the intent on every create, including after recreation, because
        // the same intent is delivered to the new instance.
        BookingExtra bookingExtra = getIntent().getParcelableExtra(EXTRA_VALUE);
        toolbar.setTitle(bookingExtra.getName());
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is set through the wrapping toolbar view, so the action bar's own title is
            // turned off.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void finish() {
        // Because the transition is set inside finish, every close that goes through finish uses
        // the slide-down exit, including the one from complete.
        overridePendingTransition(R.transition.not_move, R.transition.slide_down);
        super.finish();
    }

    public void complete(BookingExtra selectedValue) {
        // The caller reads the edited extra from the "data" extra of the result intent.
        setResult(Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) selectedValue));
        finish();
    }

}
