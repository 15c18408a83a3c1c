/*
 * Shows the account the user is logged into next to the account a password-reset link was
 * requested for, and asks whether to switch to it. Callers build the launch Intent with one of the
 * two factory methods. onCreate reads the four extras back, picks business or private wording for
 * each side, and wires the two buttons. Either button ends the screen with RESULT_OK and a boolean
 * under EXTRA_CHANGE, true for yes and false for no, so the caller decides by that flag rather
 * than by the result code.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.lang3.StringUtils;

public class DeepLinkPasswordResetChooseAccountActivity extends BaseActivity {


    /**
     * Result key the caller reads from the returned Intent; it is set whenever one of the two
     * buttons ends the screen.
     */
    public static final String EXTRA_CHANGE = "change";


    private static final String EXTRA_REQUESTING_ACCOUNT_NUMBER = "requestingAccountNumber";
    private static final String EXTRA_REQUESTING_EMAIL = "requestingEmail";

    private static final String EXTRA_LOGGED_IN_ACCOUNT_NUMBER = "loggedInAccountNumber";
    private static final String EXTRA_LOGGED_IN_EMAIL = "loggedInEmail";


    /**
     * Full form: a non-blank account number on either side selects the business wording for that
     * side.
     */
    public static Intent intent(Context context, String loggedInAccountNumber, String loggedInEmail, String requestingAccountNumber, String requestingEmail){
        return new Intent(context, DeepLinkPasswordResetChooseAccountActivity.class)
                .putExtra(EXTRA_LOGGED_IN_ACCOUNT_NUMBER, loggedInAccountNumber)
                .putExtra(EXTRA_REQUESTING_ACCOUNT_NUMBER, requestingAccountNumber)
                .putExtra(EXTRA_REQUESTING_EMAIL, requestingEmail)
                .putExtra(EXTRA_LOGGED_IN_EMAIL, loggedInEmail);
    }

    /**
     * Leaves both account-number extras unset, so getStringExtra returns null for them and both
     * messages use the private wording.
     */
    public static Intent intent(Context context, String loggedInEmail, String requestingEmail){
        return new Intent(context, DeepLinkPasswordResetChooseAccountActivity.class)
                .putExtra(EXTRA_REQUESTING_EMAIL, requestingEmail)
                .putExtra(EXTRA_LOGGED_IN_EMAIL, loggedInEmail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_business_reset_choose_business_account);

        setupToolbar();

        final TextView textOldAccount = (TextView) findViewById(R.id.text_old_account);
        final TextView textNewAccount = (TextView)findViewById(R.id.text_new_account);

        final View buttonYes = findViewById(R.id.button_yes);
        final View buttonNo = findViewById(R.id.button_no);


        final String accountNumber = getIntent().getStringExtra(EXTRA_LOGGED_IN_ACCOUNT_NUMBER);
        final String email = getIntent().getStringExtra(EXTRA_LOGGED_IN_EMAIL);

        final String accountNumberNew = getIntent().getStringExtra(EXTRA_REQUESTING_ACCOUNT_NUMBER);
        final String emailNew = getIntent().getStringExtra(EXTRA_REQUESTING_EMAIL);


        textOldAccount.setText(getOldMessage(accountNumber, email));
        textNewAccount.setText(getNewMessage(accountNumberNew, emailNew));

        RxView.clicks(buttonNo).compose(Transformers.applySingleClick()).subscribe(aVoid -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHANGE, false));
            finish();
        });

        RxView.clicks(buttonYes).compose(Transformers.applySingleClick()).subscribe(aVoid -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHANGE, true));
            finish();
        });
    }

    /**
     * Example: an accountNumber of "" or "   " counts as blank, so the private string is formatted
     * with the email alone; an accountNumber of "123" formats the business string with both
     * values.
     */
    private String getOldMessage(String accountNumber, String email) {
        if (StringUtils.isNotBlank(accountNumber)){
            return getString(R.string.business_you_are_logged_in, accountNumber, email);
        }else {
            return getString(R.string.private_you_are_logged_in, email);
        }
    }

    /**
     * Uses the same blank test as getOldMessage, but chooses between the password-changed strings
     * for the requesting account.
     */
    private String getNewMessage(String accountNumber, String email) {
        if (StringUtils.isNotBlank(accountNumber)){
            return getString(R.string.your_password_has_changed_for_business, accountNumber, email);
        }else {
            return getString(R.string.your_password_has_changed_for_private, email);
        }
    }


    /**
     * Up navigation is turned off, so the screen is left only through its buttons or system Back.
     */
    private void setupToolbar() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.company_name));
        setSupportActionBar(echoToolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }




}
