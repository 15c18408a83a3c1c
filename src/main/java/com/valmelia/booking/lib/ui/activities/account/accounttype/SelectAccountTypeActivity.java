/*
 * Shows a screen where the user picks either the business or the personal account, and returns
 * that choice to the caller as the result code. The message text names the profile the current
 * user is not logged in with, together with that profile's email from loginManager. Each of the
 * two buttons finishes the activity with its own code. Leaving with back gives the caller the
 * default result instead.
 */
package com.valmelia.booking.lib.ui.activities.account.accounttype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.lang3.StringUtils;

public class SelectAccountTypeActivity extends BaseActivity {

    /**
     * Result codes passed to setResult. Android reserves -1 for RESULT_OK and 0 for
     * RESULT_CANCELED, so 1 and 2 cannot be confused with either.
     */
    public static final int ACCOUNT_TYPE_BUSINESS = 1;
    public static final int ACCOUNT_TYPE_PERSONAL = 2;

    public static Intent intent(Context context) {
        return new Intent(context, SelectAccountTypeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_select_account_type);
        setupToolbar();
        injectViews();
    }

    private void setupToolbar() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(com.valmelia.booking.lib.R.string.company_name));
        setSupportActionBar(echoToolbar.getToolbar());
        // With no up arrow, the only ways off this screen are the two buttons or the system back
        // key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void injectViews() {
        View loginBusiness = findViewById(R.id.login_business);
        View loginPersonal = findViewById(R.id.login_personal);
        // Picks the opposite of the current profile. BUSINESS becomes PRIVATE, and any other
        // value, PRIVATE included, becomes BUSINESS.
        Profile selectedProfile = loginManager.getCurrentUser().getProfile() == Profile.BUSINESS ?
                Profile.PRIVATE : Profile.BUSINESS;

        UserDetails userDetails = loginManager.createUserDetails(selectedProfile);

        // The label comes from the profile on the returned details, not from selectedProfile
        // directly. A PRIVATE profile therefore shows the "personal" string.
        String accountType = getString(userDetails.getProfile() == Profile.BUSINESS ?
                R.string.business : R.string.personal);

        TextView tvLoginMessage = (TextView) findViewById(R.id.text_long_message);
        // The label is lowercased before formatting, so it reads naturally in the middle of the
        // sentence.
        tvLoginMessage.setText(FormatUtilities.getString(R.string.common_your_password_has_changed,
                StringUtils.lowerCase(accountType), userDetails.getEmail()));

        // The business and personal handlers differ only in the result code they set before
        // finishing.
        RxView.clicks(loginBusiness).compose(Transformers.applySingleClick())
                .subscribe(aVoid -> {
                    setResult(ACCOUNT_TYPE_BUSINESS);
                    finish();
                });

        RxView.clicks(loginPersonal).compose(Transformers.applySingleClick())
                .subscribe(aVoid -> {
                    setResult(ACCOUNT_TYPE_PERSONAL);
                    finish();
                });
    }

}
