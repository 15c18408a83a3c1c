/*
 * Lets the user pick one Reference from a list and returns the choice to the caller. The reference
 * passed through intent() supplies the toolbar title from its type name and is handed to a
 * ReferencesFragment on first creation. onReferenceSelected finishes with RESULT_OK and the chosen
 * reference under "data". showModalError covers the screen with a full-screen error fragment.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.Utilities;

import org.apache.commons.lang3.StringUtils;

public class ReferencesActivity extends BaseActivity {

    private static final String EXTRA_REFERENCE = "reference";
    private static final String TAG_DIALOG = "dialog_";

    public static Intent intent(Context context, Reference reference) {
        return new Intent(context, ReferencesActivity.class)
                .putExtra(EXTRA_REFERENCE, (Parcelable) reference);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_references);

        Reference reference = getIntent().getParcelableExtra(EXTRA_REFERENCE);

        // Only a fresh start adds the fragment; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    ReferencesFragment.newInstance(reference), ReferencesFragment.class.getName()).commitNow();
        }
        // This reads the reference unconditionally, so the activity must be started with the extra
        // set, as intent() does.
        injectViews(reference.getReferenceType().getName());
    }

    private void injectViews(String referenceName) {
        EchoToolbar toolbar = findViewById(R.id.toolbar);
        // StringUtils.capitalize upper-cases only the first character, so a type name like
        // "country" shows as "Country".
        toolbar.setTitle(StringUtils.capitalize(referenceName));
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void onReferenceSelected(Reference reference) {
        Utilities.hideKeyboard(this);
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) reference));
        finish();
    }

    public void showModalError(BookingException e) {
        showSolidError(FullScreenDialogFragment.newInstance(DialogOptions.create().setException(e), null));
    }

    private void showSolidError(Fragment errorFragment) {
        // Replacing android.R.id.content covers the whole activity content. The back-stack entry
        // lets Back remove the error and bring the previous content back.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, errorFragment, TAG_DIALOG).addToBackStack(errorFragment.getClass().getName()).commit();
    }
}
