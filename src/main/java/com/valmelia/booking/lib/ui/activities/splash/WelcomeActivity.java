/*
 * Entry screen that routes by sign-in state. onCreate checks the current user before any layout is
 * set, and both the early exit and the book-now button go through openHome, which starts the app's
 * home intent and closes this screen.
 */
package com.valmelia.booking.lib.ui.activities.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valmelia.booking.lib.AndroidBookingApp;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.auth.ChooseAccountActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;

/**
 * The first screen. A signed-in user goes straight on to the home screen; anyone else can sign
 * in, register, or, where anonymous booking is allowed, go on to book without an account.
 */
public class WelcomeActivity extends BaseActivity implements AccessibleForAnonymous {

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to
     * earlier screens.
     */
    public static Intent intent(Context context) {
        return new Intent(context, WelcomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks must pass: a non-anonymous user without correct auth info still sees this
        // screen.
        if (loginManager.getCurrentUser().getProfile() != Profile.ANONYMOUS && loginManager.hasCorrectAuthInfo()) {
            openHome();
            // Returns before setContentView, so no layout is inflated when leaving at once.
            return;
        }
        setContentView(R.layout.a_welcome);
        findViewById(R.id.button_sign_in).setOnClickListener(v -> startActivity(AuthActivity.intent(this, true, false)));
        findViewById(R.id.button_register).setOnClickListener(v -> startActivity(ChooseAccountActivity.intent(this)));
        View bookNow = findViewById(R.id.button_book_now);
        // Hidden unless the configuration allows anonymous use; when hidden it cannot be tapped.
        bookNow.setVisibility(Configuration.getInstance().canGenerateAnonymous() ? View.VISIBLE : View.GONE);
        bookNow.setOnClickListener(v -> openHome());
    }

    private void openHome() {
        startActivity(((AndroidBookingApp) getApplication()).getHomeIntent(this));
        // Finishing keeps back from home from landing here again.
        finish();
    }
}
