/*
 * Lets the user choose between creating a new account and signing in to an existing one, for
 * either a business or a personal account. The business flag arrives as an intent extra, picks the
 * toolbar title and is passed on to the next screen. Each choice finishes this activity before
 * starting the next one, so this screen does not stay on the back stack.
 */
package com.valmelia.booking.lib.ui.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.TermsAndPrivacyActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class AddAccountActivity extends BaseActivity {

    private static final String EXTRA_BUSINESS = "business";

    private Button buttonNewAccount;
    private Button buttonExistingAccount;
    private ImageButton buttonClose;
    private EchoToolbar echoToolbar;

    /**
     * Sets EXTRA_BUSINESS for the caller; an intent without that extra is treated as personal.
     */
    public static Intent intent(Context context, boolean business) {
        return new Intent(context, AddAccountActivity.class).putExtra(EXTRA_BUSINESS, business);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_account);
        buttonNewAccount = (Button) findViewById(R.id.button_new_account);
        buttonExistingAccount = (Button) findViewById(R.id.button_existing_account);
        echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        buttonClose = (ImageButton) findViewById(R.id.close_button);

        boolean business = getIntent().getBooleanExtra(EXTRA_BUSINESS, false);

        String title = getString(business ? R.string.add_business_account_title :R.string.add_personal_account_title);
        echoToolbar.setTitle(title);
        setSupportActionBar(echoToolbar.getToolbar());
        // No up arrow is shown; the close button below finishes the screen instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Clicks pass through applySingleClick. A new account leads to TermsAndPrivacyActivity,
        // and an existing account leads to AuthActivity.
        RxView.clicks(buttonNewAccount).compose(Transformers.applySingleClick()).subscribe(aVoid -> {
            finish();
            openRegisterActivity(business);
        });
        RxView.clicks(buttonExistingAccount).compose(Transformers.applySingleClick()).subscribe(aVoid -> {
            finish();
            openLoginActivity(business);
        });
        RxView.clicks(buttonClose).compose(Transformers.applySingleClick()).subscribe(aVoid -> finish());
    }

    private void openRegisterActivity(boolean business) {
        startActivity(TermsAndPrivacyActivity.intent(this, business));
    }

    private void openLoginActivity(boolean business) {
        // From this screen, the first boolean passed to AuthActivity is always false.
        startActivity(AuthActivity.intent(this, false, business));
    }
}
