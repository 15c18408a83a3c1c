/*
 * Hosts the new-password screen, reached with a confirmation code, an account number and a login.
 * onCreate copies these intent extras into a BusinessPasswordResetFragment, which handles input
 * and navigation. The activity is also a view for the presenter tag, but acts only on showError:
 * it covers the window with a full-screen error dialog placed on the back stack. Its other view
 * callbacks are empty. Back first closes that dialog if one is showing; otherwise it goes back
 * normally and then notifies the fragment.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Utilities;

public class BusinessPasswordResetActivity extends BaseActivity implements AccessibleForAnonymous, BusinessPasswordResetView {

    /**
     * Tag of the error dialog fragment; onBackPressed looks it up to decide whether back only
     * closes the dialog.
     */
    public static final String TAG_DIALOG = "dialog_";
    private static final String TAG_FRAGMENT = BusinessPasswordResetFragment.class.getName();

    @InjectPresenter(type = PresenterType.WEAK, tag = "BusinessPasswordResetPresenter")
    BusinessPasswordResetPresenter presenter;

    private BusinessPasswordResetFragment fragment;

    /**
     * The extras use the same keys onCreate reads back; any of the three may be null and is passed
     * on as is.
     */
    public static Intent intent(final Context context, final String confirmationCode, final String accountNumber, final String login) {
        return new Intent(context, BusinessPasswordResetActivity.class)
                .putExtra("confirmationCode", confirmationCode)
                .putExtra("accountNumber", accountNumber)
                .putExtra("login", login);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_business_password_reset);

        if (savedInstanceState == null) {
            // commitNow runs the transaction at once, so the fragment is attached before onCreate
            // returns, rather than at a later pass of the main loop.
            fragment = BusinessPasswordResetFragment.newInstance(new BundleBuilder()
                    .put("accountNumber", getIntent().getStringExtra("accountNumber"))
                    .put("login", getIntent().getStringExtra("login"))
                    .put("confirmationCode", getIntent().getStringExtra("confirmationCode"))
                    .build());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, TAG_FRAGMENT).commitNow();
        } else {
            // After recreation the manager has restored the fragment, so it is found again under
            // the same tag instead of being added twice.
            fragment = (BusinessPasswordResetFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        }

        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pswd_new);
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Empty here; the fragment's save button shows the progress state.
     */
    @Override
    public void showProgress() {
        // do nothing
    }

    @Override
    public void hideProgress() {
        // do nothing
    }

    @Override
    public void showError(final BookingException error) {
        // Hides the keyboard before covering the screen, so it does not stay up over the dialog.
        Utilities.hideKeyboard(this);
        showSolidWarning(FullScreenDialogFragment.newInstance(DialogOptions.create()
                .setException(error)
                .setTitle(getString(R.string.pswd_new)), null));
    }

    private void showSolidWarning(final Fragment fragment) {
        // Replacing android.R.id.content covers the whole window, toolbar included. addToBackStack
        // lets popping the back stack remove the dialog again.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, TAG_DIALOG)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void openAccountChoosingScreen(final String accountNumber, final String email, final boolean isPrivate) {
        // do nothing
    }

    @Override
    public void openBusinessAccountChoosingScreen(String loggedInAccountNumber, String loggedInEmail, String requestingAccountNumber, String requestingEmail) {
        // do nothing
    }

    @Override
    public void openPrivateAccountChoosingScreen(String loggedInEmail, String requestingEmail) {
        // do nothing
    }

    @Override
    public void openPickupScreen() {
        // do nothing
    }

    @Override
    public void openEditProfileScreen() {
        // do nothing
    }

    @Override
    public void openLoginScreen(final boolean isPrivate, final String accountNumber, final String email) {
        // do nothing
    }

    @Override
    public void hideKeyboard() {
        // do nothing
    }

    @Override
    public void openHamburgerMenu() {
        // do nothing
    }

    @Override
    public void openPasswordScreen() {
        // do nothing
    }

    @Override
    public void onBackPressed() {
        // The cast assumes whatever sits under TAG_DIALOG is a FullScreenDialogFragment, as
        // showSolidWarning puts there.
        FullScreenDialogFragment fragment = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
        if (fragment != null) {
            fragment.closeDialog();
        } else {
            // super runs first and may finish the activity; only then does the fragment pass the
            // press to the presenter.
            super.onBackPressed();
            if (this.fragment != null) this.fragment.onBackPressed();

        }
    }

}
