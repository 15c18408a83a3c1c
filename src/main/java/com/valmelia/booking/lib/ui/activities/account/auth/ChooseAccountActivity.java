/*
 * Registration start screen where the user picks a business or a private account. Each button's
 * clicks go through Transformers.applySingleClick. A click then records an analytics state and
 * opens TermsAndPrivacyActivity with a flag for the account type. The screen also builds a consent
 * line from HTML string resources with tappable links, and it logs a screen-view event each time
 * it resumes.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.registration.TermsAndPrivacyActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.ClientLinkURLSpan;
import com.valmelia.booking.lib.utils.LinkTouchMovementMethod;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.lang3.StringUtils;

public class ChooseAccountActivity extends BaseActivity implements AccessibleForAnonymous {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_choose_account);

        Button businessButton = findViewById(R.id.button_business);
        Button privateButton = findViewById(R.id.button_personal);

        setupToolbar();
        setupTermsAndPolicy();

        // The subscription ignores the emitted click value and passes only the account-type flag:
        // true for business, false for private.
        RxView.clicks(businessButton)
                .compose(Transformers.applySingleClick())
                .subscribe(x -> openTermsAndPrivacyActivity(true));
        RxView.clicks(privateButton)
                .compose(Transformers.applySingleClick())
                .subscribe(x -> openTermsAndPrivacyActivity(false));
    }

    @SuppressWarnings("deprecation")
    private void setupTermsAndPolicy() {
        TextView infoLabel = findViewById(R.id.text_by_continuing_you_accept);

        // Builds the HTML link text. If the privacy policy string is empty, only the terms link is
        // used. If both are non-empty, they are joined by the including_our text. If terms is
        // empty and the policy is not, only the policy link remains.
        String termsAndConditions = FormatUtilities.getTermsAndConditionsLink(R.string.terms_and_conditions_label);
        String privacyPolicy = getString(R.string.privacy_policy);
        if (StringUtils.isNotEmpty(privacyPolicy)) {
            if (StringUtils.isNotEmpty(termsAndConditions)) {
                termsAndConditions += getString(R.string.including_our);
            }
            // Fills web_link_pattern with the policy URL and its label, producing the link markup
            // that is appended.
            termsAndConditions += getString(R.string.web_link_pattern, privacyPolicy, getString(R.string.privacy_policy_label));
        }

        String infoString = getString(R.string.by_continuing_you_accept, termsAndConditions);
        // Uses the single-argument Html.fromHtml, which is deprecated on newer Android versions;
        // the SuppressWarnings on this method covers it.
        infoLabel.setText(Html.fromHtml(infoString));
        ClientLinkURLSpan.applyLinkAttributes(infoLabel, getApplicationContext());

        // Set so that taps on the link spans in the label are handled by the movement method
        // rather than ignored.
        infoLabel.setMovementMethod(new LinkTouchMovementMethod());
    }

    private void setupToolbar() {
        EchoToolbar toolbar = findViewById(R.id.echo_toolbar);
        toolbar.setTitle(getString(R.string.register_button_label));

        // The action bar is the toolbar wrapped inside EchoToolbar, not the EchoToolbar view
        // itself; the up arrow is enabled on it next.
        setSupportActionBar(toolbar.getToolbar());

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void openTermsAndPrivacyActivity(boolean isAccountTypeBusiness) {

        // The analytics state is set before the next screen starts, with BA for business and CA
        // for private.
        ApplicationLog.setAnalyticsState(isAccountTypeBusiness ?
                ApplicationLog.AnalyticsState.ANALYTICS_STATE_BA_REGISTER : ApplicationLog.AnalyticsState.ANALYTICS_STATE_CA_REGISTER);

        Intent intent = TermsAndPrivacyActivity.intent(this, isAccountTypeBusiness);
        startActivity(intent);
        // Called right after startActivity so that this transition replaces the default animation
        // for the launch.
        overridePendingTransition(R.transition.slide_left, R.transition.not_move);
    }

    public static Intent intent(Context context) {
        return new Intent(context, ChooseAccountActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The event is logged on each resume, so returning to this screen from the next one logs
        // it again.
        BundleBuilder builder = new BundleBuilder();
        builder.put("screen_name", "RegistrationStart");
        ApplicationLog.logEvent("booking_screen_view", builder.build());
    }
}
