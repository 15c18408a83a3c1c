/*
 * Hosts the password check screen: it places a PasswordConfirmationFragment in R.id.container,
 * sets up the toolbar, and is where the fragment's results end up. The fragment calls
 * onCorrectPassword to close the screen with RESULT_OK. It calls showError to lay a full-screen
 * error over the screen in R.id.dialog_container, with the keyboard hidden until that error's
 * dismiss callback runs. Callers start the screen through intent(), which adds no extras, and read
 * the outcome from the result code.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.Utilities;

public class PasswordConfirmationActivity extends BaseActivity {

    /**
     * The intent carries no extras, because the screen checks against whatever account
     * LoginManager reports as current.
     */
    public static Intent intent(Context context) {
        Intent intent = new Intent(context, PasswordConfirmationActivity.class);
        return intent;
    }

    /**
     * Lets a recreated activity find the fragment that the fragment manager restored, instead of
     * adding a second copy.
     */
    private static final String TAG_FRAGMENT = PasswordConfirmationFragment.class.getName();
    /**
     * Fixed tag for the error overlay; since showSolidWarning uses replace, each new error takes
     * the place of whatever fragment is already in the dialog container.
     */
    private static final String TAG_DIALOG = "dialog_";

    PasswordConfirmationFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_password_confirmation);
        // Only a fresh start adds the fragment. After recreation the manager restores it, and the
        // else branch looks it up by TAG_FRAGMENT. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            fragment = PasswordConfirmationFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, TAG_FRAGMENT)
                    .commitNow();
        } else {
            fragment = (PasswordConfirmationFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        }
        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbarView = findViewById(R.id.toolbar);
        toolbarView.setTitle(R.string.edit_profile_title);
        setSupportActionBar(toolbarView.getToolbar());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * RESULT_OK is set only here, so only after the presenter has accepted the password; leaving
     * the screen any other way keeps the default canceled result.
     */
    public void onCorrectPassword() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The container is made visible before the dialog is added. The dismiss callback hides it
     * again and brings the keyboard back, so the user can try once more.
     */
    public void showError(BookingException e) {
        Utilities.hideKeyboard(this);
        findViewById(R.id.dialog_container).setVisibility(View.VISIBLE);
        showSolidWarning(FullScreenDialogFragment.newInstance(
                DialogOptions.create()
                        .setException(e),
                v -> {
                    Utilities.showKeyboard(this);
                    findViewById(R.id.dialog_container).setVisibility(View.GONE);
                }));
    }

    /**
     * Adding the transaction to the back stack lets Back pop the overlay out of the container.
     */
    private void showSolidWarning(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.dialog_container, fragment, TAG_DIALOG)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

}
