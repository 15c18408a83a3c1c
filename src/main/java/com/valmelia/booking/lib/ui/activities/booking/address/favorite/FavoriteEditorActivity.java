/*
 * Hosts the screen for adding or editing a favorite address. The static intent builders pack a
 * mode, a from-profile flag and an optional place into extras. onCreate reads those extras,
 * derives a default name and a title, and creates the editor fragment on a fresh start; after
 * recreation it finds the existing fragment by its tag instead. The toolbar title is derived again
 * from the same extras. The fragment reports a saved favorite through onFavoriteCreated, which
 * returns it to the caller and finishes; back press first closes the fragment's error dialog if
 * one is showing.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.Utilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FavoriteEditorActivity extends BaseActivity {

    private static final String EXTRA_PLACE = "extra_place";
    /**
     * Holds one of the Mode values; every reader falls back to MODE_CUSTOM_ADDRESS when the extra
     * is absent.
     */
    private static final String EXTRA_MODE = "extra_default_name";
    private static final String EXTRA_FROM_PROFILE = "extra_from_profile";
    public static final int MODE_HOME = 1;
    public static final int MODE_WORK = 2;
    public static final int MODE_CUSTOM_ADDRESS = 3;

    /**
     * Source-only annotation, so it only lets tools check the int passed to the intent builders
     * and is absent at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {MODE_HOME, MODE_WORK, MODE_CUSTOM_ADDRESS})
    @interface Mode {}

    /**
     * Assigned on both paths of onCreate, either by creating the fragment or by looking it up by
     * tag.
     */
    protected FavoriteEditorFragment fragment;

    /**
     * Builds the intent for a new favorite; fromProfile reaches the presenter, where false with
     * home or work makes it save and finish as soon as an address is picked.
     */
    public static Intent intent(Context context, @Mode int mode, boolean fromProfile) {
        return new Intent(context, FavoriteEditorActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_FROM_PROFILE, fromProfile);
    }

    /**
     * Builds the intent for editing an existing place, with from-profile fixed to true; the cast
     * selects the Parcelable overload of putExtra.
     */
    public static Intent intent(Context context, @Mode int mode, Place place) {
        return new Intent(context, FavoriteEditorActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_FROM_PROFILE, true).putExtra(
                EXTRA_PLACE, (Parcelable) place);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);
        // On recreation the framework restores the fragment under its class-name tag, so the else
        // branch finds it instead of adding a second one.
        if (savedInstanceState == null) {
            Place place = getIntent().getParcelableExtra(EXTRA_PLACE);
            fragment = FavoriteEditorFragment.newInstance(getDefaultNameByMode(getIntent().getIntExtra(EXTRA_MODE, MODE_CUSTOM_ADDRESS)),
                    getTitleByMode(getIntent().getIntExtra(EXTRA_MODE, MODE_CUSTOM_ADDRESS), place),
                    place, getIntent().getBooleanExtra(EXTRA_FROM_PROFILE, true));
            // commitNow runs the replace before onCreate returns, and the class-name tag is what
            // the recreation branch looks up.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, FavoriteEditorFragment.class.getName())
                    .commitNow();
        }
        else fragment = (FavoriteEditorFragment) getSupportFragmentManager().findFragmentByTag(FavoriteEditorFragment.class.getName());

        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        // The title comes from the intent, not the fragment. With a place whose alias is "Gym", it
        // is edit_favorite formatted with "Gym", whatever the mode.
        toolbar.setTitle(getTitleByMode(getIntent().getIntExtra(EXTRA_MODE, MODE_CUSTOM_ADDRESS),
                (Place) getIntent().getParcelableExtra(EXTRA_PLACE)));
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is set on the EchoToolbar wrapper, so the action bar's own title is
            // hidden.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * A non-null place takes priority over the mode; a mode outside the three constants gives a
     * null title.
     */
    private String getTitleByMode(int mode, Place place) {
        if (place != null) return getString(R.string.edit_favorite, place.getAlias());
        switch (mode) {
            case MODE_HOME:
                return getString(R.string.add_home_title);
            case MODE_WORK:
                return getString(R.string.add_work_title);
            case MODE_CUSTOM_ADDRESS:
                return getString(R.string.add_new_favorite_title);
            default:
                return null;
        }
    }

    /**
     * Home and work give a fixed localized name, which the presenter shows as non-editable. Custom
     * mode, and any unknown mode, gives null, so the name field stays free.
     */
    private String getDefaultNameByMode(int mode) {
        switch (mode) {
            case MODE_HOME:
                return getString(R.string.home);
            case MODE_WORK:
                return getString(R.string.work);
            case MODE_CUSTOM_ADDRESS:
            default:
                return null;
        }
    }

    /**
     * Called by the fragment once the presenter has stored the favorite; the caller reads it from
     * the "data" extra.
     */
    public void onFavoriteCreated(SpecialAddress address) {
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) address));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The tag matches the one the fragment uses when it shows a modal error. Closing the
        // dialog also reopens the keyboard, because showing it hid the keyboard.
        FullScreenDialogFragment dialog = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag(FavoriteEditorFragment.TAG_DIALOG);
        if (dialog != null) {
            dialog.closeDialog();
            Utilities.showKeyboard(FavoriteEditorActivity.this);
        }
        else super.onBackPressed();
    }
}
