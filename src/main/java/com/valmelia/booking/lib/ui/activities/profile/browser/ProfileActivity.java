/*
 * Hosts the profile screen: sets up a full-screen toolbar, adds the profile fragment once and
 * finds it again after recreation. Launch extras chosen by the intent factories are handed to the
 * fragment. Back presses go to the fragment first, full-screen dialogs are stacked over the whole
 * content area, and logout returns to the welcome screen.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.base.FullScreenBaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class ProfileActivity extends FullScreenBaseActivity implements OnBackgroundColorSetListener {
    /**
     * Intent extra keys read in onCreate and handed to ProfileFragment.newInstance.
     */
    private static final String EXTRA_OPEN_PASSWORD_CONFIRM = "openPasswordConfirm";
    private static final String EXTRA_INVALID_CARD_ID = "invalidCardId";

    private EchoToolbar toolbar;

    private ProfileFragment fragment;

    /**
     * Each factory sets at most one extra; missing extras read as false and null in onCreate.
     */
    public static Intent intent(Context context, boolean openPasswordConfirm) {
        return new Intent(context, ProfileActivity.class).putExtra(EXTRA_OPEN_PASSWORD_CONFIRM, openPasswordConfirm);
    }

    public static Intent intent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    public static Intent intent(Context context, String invalidCardId) {
        return new Intent(context, ProfileActivity.class).putExtra(EXTRA_INVALID_CARD_ID, invalidCardId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_profile);
        injectViews();

        // Only on first creation; after recreation the fragment manager has already restored the
        // fragment, and adding it again would make a duplicate.
        if (savedInstanceState == null) {
            fragment = ProfileFragment.newInstance(getIntent().getBooleanExtra(EXTRA_OPEN_PASSWORD_CONFIRM, false), getIntent().getStringExtra(EXTRA_INVALID_CARD_ID));
            // commitNow attaches the fragment before onCreate returns, so it is in place before
            // onBackPressed uses it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, ProfileFragment.class.getName())
                    .commitNow();
        } else {
            // Finds the restored fragment by the class-name tag it was added with.
            fragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        }
    }

    @Override
    protected void setupStatusBar() {
        // Applies only on API 23 and above; older versions keep the base activity's status bar
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
    }

    private void injectViews() {
        toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile);
        toolbar.setupToolbarForFullscreen();
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Replaces the whole content area, not the fragment container, and adds it to the back stack
     * so Back removes it.
     */
    public void showSolidDialog(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "dialog_fragment")
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment handles Back first; default handling runs only when it returns false.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Starts the welcome screen, reports RESULT_OK to the caller, then closes this screen.
     */
    public void onLogout() {
        startActivity(WelcomeActivity.intent(this));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackgroundColorSet(int color) {
        toolbar.setBackgroundColor(color);
    }
}
