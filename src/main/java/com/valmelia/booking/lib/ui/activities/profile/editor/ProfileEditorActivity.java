/*
 * Hosts ProfileEditorFragment in a single container under a toolbar with an up arrow, and closes
 * with RESULT_OK when the fragment reports a saved profile. The fragment is found by a tag built
 * from its class name, so a recreated activity reuses the fragment that the fragment manager
 * restored instead of adding a second one.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class ProfileEditorActivity extends BaseActivity {
    private static final String TAG_FRAGMENT = ProfileEditorFragment.class.getName();

    ProfileEditorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        if (savedInstanceState == null) {
            fragment = ProfileEditorFragment.newInstance();
            // commitNow attaches the fragment before onCreate continues, so the fragment field
            // refers to an added fragment at once.
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, TAG_FRAGMENT)
                .commitNow();
        } else {
            fragment = (ProfileEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        }

        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_profile_title);
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is set on the EchoToolbar itself, so the action bar's own title is hidden
            // to avoid showing it twice.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void profileUpdated() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @NonNull
    public static Intent intent(@NonNull Context context) {
        return new Intent(context, ProfileEditorActivity.class);
    }
}
