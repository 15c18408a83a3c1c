/*
 * Shows the terms and privacy text with tappable links, plus an agree button that opens
 * RegistrationActivity and passes on the business flag this screen was started with.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.lang3.StringUtils;

public class TermsAndPrivacyActivity extends BaseActivity implements AccessibleForAnonymous {

    /**
     * Key under which intent stores the business flag and the click handler reads it back.
     */
    public static final String EXTRA_BUSINESS = "business";

    public static Intent intent(Context context, boolean business) {
        return new Intent(context, TermsAndPrivacyActivity.class)
                .putExtra(EXTRA_BUSINESS, business);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_terms_and_privacy);
        setupToolbar();
        setupTermsAndPolicy();
        RxView.clicks(findViewById(R.id.button_agree))
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> openRegisterActivity(getIntent().getBooleanExtra(EXTRA_BUSINESS, false)));
    }

    private void openRegisterActivity(boolean business) {
        startActivity(RegistrationActivity.intent(TermsAndPrivacyActivity.this, business));
        overridePendingTransition(R.transition.slide_left, R.transition.not_move);
    }

    /**
     * Builds the link text for the by_continuing_you_accept string. With both a terms link and a
     * privacy URL the result is terms, then divider, then privacy link. With empty terms the
     * privacy link stands alone with no divider, and with an empty privacy URL only the terms link
     * is used.
     */
    private void setupTermsAndPolicy() {
        TextView textView = (TextView) findViewById(R.id.text_terms_and_privacy);
        String terms = FormatUtilities.getTermsAndConditionsLink(R.string.terms_and_conditions_label);
        String privacyPolicyUrl = getString(R.string.privacy_policy);
        if (StringUtils.isNotEmpty(privacyPolicyUrl)) {
            if (StringUtils.isNotEmpty(terms)) {
                terms += getString(R.string.by_continuing_you_accept_divider);
            }

            terms += getString(R.string.web_link_pattern, privacyPolicyUrl, getString(R.string.privacy_policy_label));
        }
        // Html.fromHtml turns the markup into styled spans, and LinkMovementMethod makes any link
        // spans in it respond to taps.
        textView.setText(Html.fromHtml(getString(R.string.by_continuing_you_accept, terms)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupToolbar() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.terms_and_privacy_title));
        setSupportActionBar(echoToolbar.getToolbar());
        // Unlike SuggestCreditCardActivity, this screen shows an up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
