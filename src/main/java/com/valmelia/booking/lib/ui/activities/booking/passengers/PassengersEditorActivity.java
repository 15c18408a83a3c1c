/*
 * Hosts the passenger-count picker: a caller builds the launch Intent with intent(), and onCreate
 * passes the count and limit to one PassengersEditorFragment. The fragment later calls complete()
 * to return the chosen count as the activity result and close the screen. After recreation the
 * fragment is found again by its class-name tag.
 */
package com.valmelia.booking.lib.ui.activities.booking.passengers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class PassengersEditorActivity extends BaseActivity {

    private static final String EXTRA_COUNT = "extra_count";
    private static final String EXTRA_LIMIT = "extra_limit";

    private PassengersEditorFragment fragment;

    /**
     * Both values are sent as int extras, and onCreate reads them back with a default of 0 when
     * they are absent.
     */
    public static Intent intent(Context context, int selectedCount, int passengersLimit) {
        return new Intent(context, PassengersEditorActivity.class)
                .putExtra(EXTRA_COUNT, selectedCount)
                .putExtra(EXTRA_LIMIT, passengersLimit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);
        if (savedInstanceState == null) {
            fragment = PassengersEditorFragment.newInstance(getIntent().getIntExtra(EXTRA_COUNT, 0), getIntent().getIntExtra(EXTRA_LIMIT, 0));
            // commitNow attaches the fragment synchronously, before injectViews runs. The
            // class-name tag is the one the else branch searches for when the activity is
            // recreated.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, PassengersEditorFragment.class.getName()).commitNow();
        } else {
            fragment = (PassengersEditorFragment) getSupportFragmentManager().findFragmentByTag(PassengersEditorFragment.class.getName());
        }
        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_booking_passengers);
        // The action bar is the toolbar inside EchoToolbar. Its own title display is switched off
        // below, so only the title set on EchoToolbar remains.
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void complete(int selected) {
        // The chosen count goes back to the caller under the extra key "data" with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("data", selected));
        finish();
    }
}
