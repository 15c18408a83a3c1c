/*
 * Asks the user whether the password-reset link belongs to a personal or a business account. The
 * factory methods put the account number and email into the launch Intent. onCreate builds the
 * explanatory message from them and, when a button is pressed, ends the screen with RESULT_OK and
 * the chosen Profile value under EXTRA_TYPE.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class DeepLinkPasswordResetChooseAccountTypeActivity extends BaseActivity {

    private static final String EXTRA_ACCOUNT_NUMBER = "accountNumber";
    private static final String EXTRA_EMAIL = "email";


    /**
     * Holds Profile.BUSINESS or Profile.PRIVATE, stored through the Serializable overload of
     * putExtra, so the caller reads it with getSerializableExtra.
     */
    public static final String EXTRA_TYPE = "type";


    public static Intent intent(Context context, String accountNumber, String email){
        return new Intent(context, DeepLinkPasswordResetChooseAccountTypeActivity.class)
                .putExtra(EXTRA_ACCOUNT_NUMBER, accountNumber)
                .putExtra(EXTRA_EMAIL, email);
    }

    /**
     * Without an account number the message always takes the private wording.
     */
    public static Intent intent(Context context, String email){
        return new Intent(context, DeepLinkPasswordResetChooseAccountTypeActivity.class)
                .putExtra(EXTRA_EMAIL, email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_business_reset_choose_account);

        setupToolbar();

        final TextView textMessage = (TextView) findViewById(R.id.text_message);

        final View buttonPersonal = findViewById(R.id.button_personal);
        final View buttonBusiness = findViewById(R.id.button_business);


        final String accountNumber = getIntent().getStringExtra(EXTRA_ACCOUNT_NUMBER);
        final String email = getIntent().getStringExtra(EXTRA_EMAIL);


        textMessage.setText(getMessage(accountNumber, email));

        RxView.clicks(buttonBusiness).compose(Transformers.applySingleClick()).subscribe(aVoid -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TYPE, (Serializable) Profile.BUSINESS));
            finish();
        });

        RxView.clicks(buttonPersonal).compose(Transformers.applySingleClick()).subscribe(aVoid -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TYPE, (Serializable) Profile.PRIVATE));
            finish();
        });
    }

    /**
     * There are three cases. A blank or null account number gives the private text whatever the
     * email is. An account number with a blank or null email gives the business text without
     * placeholders. An account "123" with a non-blank email formats the business text with both
     * values.
     */
    private String getMessage(String accountNumber, String email) {
        if (StringUtils.isNotBlank(accountNumber)){
            if (StringUtils.isNotBlank(email)) {
                return getString(R.string.business_your_password_has_changed, accountNumber, email);
            }
            return getString(R.string.business_your_password_has_changed_empty);
        }else {
            return getString(R.string.private_your_password_has_changed);
        }
    }


    /**
     * Same toolbar setup as the account-choice screen: the title only, and no Up arrow.
     */
    private void setupToolbar() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.company_name));
        setSupportActionBar(echoToolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }




}
