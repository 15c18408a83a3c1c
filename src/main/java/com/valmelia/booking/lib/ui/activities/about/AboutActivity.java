/*
 * Builds the About screen: a toolbar with an up button, a list of social media link rows and a
 * tappable phone number that starts a call. Boolean resources decide which optional links appear
 * and whether the developed-by text is shown, so the same code serves builds with different
 * resource values.
 */
package com.valmelia.booking.lib.ui.activities.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.SocialMediaLinkView;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class AboutActivity extends BaseActivity {

    private ViewGroup linksContainer;
    private TextView textPhone;
    private View developedBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about);

        // Must run first, because it assigns linksContainer, which every addSocialMediaLink call
        // below uses.
        injectViews();

        // The website link is always added. Rows appear in call order, followed by Twitter,
        // Facebook, Google+ and Instagram when their flags are true.
        addSocialMediaLink(ContextCompat.getDrawable(this, R.drawable.ic_website), getString(R.string.website_button), getString(R.string.website_uri));

        if(getResources().getBoolean(R.bool.twitterButtonVisible)) {
            addSocialMediaLink(ContextCompat.getDrawable(this, R.drawable.ic_twitter), getString(R.string.twitter_button), getString(R.string.not_localize_twitter_site_uri));
        }
        if (getResources().getBoolean(R.bool.facebookButtonVisible)) {
            addSocialMediaLink(ContextCompat.getDrawable(this, R.drawable.ic_facebook), getString(R.string.facebook_button), getString(R.string.facebook_uri));
        }
        if (getResources().getBoolean(R.bool.googlePlusButtonVisible)) {
            addSocialMediaLink(ContextCompat.getDrawable(this, R.drawable.ic_google_plus), getString(R.string.google_button), getString(R.string.google_uri));
        }
        if (getResources().getBoolean(R.bool.instagramButtonVisible)) {
            addSocialMediaLink(ContextCompat.getDrawable(this, R.drawable.ic_instagram), getString(R.string.instagram_button), getString(R.string.instagram_uri));
        }

        developedBy.setVisibility(getResources().getBoolean(R.bool.developedByVisible) ? View.VISIBLE : View.GONE);
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        // The title is set on EchoToolbar itself, and the action bar's own title display is turned
        // off below.
        toolbar.setTitle(getString(R.string.about_title));
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        linksContainer = (ViewGroup) findViewById(R.id.container_links);
        textPhone = (TextView) findViewById(R.id.text_phone);
        developedBy = findViewById(R.id.text_developed_by);
        // Taps on the phone number pass through Transformers.applySingleClick before the call is
        // started.
        RxView.clicks(textPhone).compose(Transformers.applySingleClick()).subscribe(subsription -> launchCallIntent());
    }

    private void launchCallIntent() {
        // The number comes from the not_localize_info_phone_raw resource and goes through the
        // default FormatUtilities' getMessageWithPhone before reaching the call intent.
        Utilities.launchCallIntent(this, FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().getMessageWithPhone(R.string.not_localize_info_phone_raw));
    }

    private void addSocialMediaLink(Drawable drawable, String title, String uri) {
        // Each new row is appended to the end of linksContainer.
        linksContainer.addView(new SocialMediaLinkView(this, drawable, title, uri));
    }

    /**
     * A plain explicit intent with no extras.
     */
    public static Intent intent(Context context) {
        return new Intent(context, AboutActivity.class);
    }
}
