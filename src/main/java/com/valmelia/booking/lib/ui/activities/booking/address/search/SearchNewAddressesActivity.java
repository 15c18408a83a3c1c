package com.valmelia.booking.lib.ui.activities.booking.address.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The address search opened from the favourite editor. The editor's title is shown as the hint of
 * the search field, so the user sees which favourite the address is for.
 */
public class SearchNewAddressesActivity extends SearchActivity {

    private static final String EXTRA_TITLE = "extra_title";

    public static Intent intent(Context context, String title) {
        return new Intent(context, SearchNewAddressesActivity.class)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchView.setHint(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
