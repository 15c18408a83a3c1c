/*
 * Hosts a country code picker. The launch intent carries the current CountryCode, and onCreate
 * passes it to a CountryCodeSelectorFragment placed in the container. When the user picks an
 * entry, the fragment calls onCountrySelected. That method returns the pick to the caller under
 * the "data" extra with RESULT_OK and closes the screen.
 */
package com.valmelia.booking.lib.ui.activities.account.countrycode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.Utilities;

public class CountryCodeSelectorActivity extends BaseActivity implements AccessibleForAnonymous {

	private static final String EXTRA_COUNTRY = "extra_country";

	/**
	 * Set on first creation, or found again by tag after recreation; it is null if the fragment
	 * manager holds nothing under that tag.
	 */
	protected CountryCodeSelectorFragment fragment; 

	/**
	 * The country may be null; it is passed through unchanged as the fragment's preselected entry.
	 */
	public static Intent intent(final Context context, final CountryCode country) {
		return new Intent(context, CountryCodeSelectorActivity.class)
				.putExtra(EXTRA_COUNTRY, country);
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_simple_fragment_activity);

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it by itself, so adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			fragment = CountryCodeSelectorFragment.newInstance((CountryCode) getIntent().getParcelableExtra(EXTRA_COUNTRY));
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment, CountryCodeSelectorFragment.class.getName())
					.commitAllowingStateLoss();
		} else {
			fragment = (CountryCodeSelectorFragment) getSupportFragmentManager().findFragmentByTag(CountryCodeSelectorFragment.class.getName());
		}
		
		// Runs on both paths, because the toolbar belongs to the activity's layout and is built
		// anew on each creation.
		injectViews();
	}

	private void injectViews() {
		EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.country);
		setSupportActionBar(toolbar.getToolbar());
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	/**
	 * Called by the fragment with the chosen entry. It hides the soft keyboard before finishing,
	 * then puts the country under the "data" key the caller reads.
	 */
	public void onCountrySelected(@NonNull CountryCode country) {
		Utilities.hideKeyboard(this);
		setResult(Activity.RESULT_OK, new Intent().putExtra("data", country));
		finish();
	}

}
