/*
 * Offers the user a choice between adding a credit card and going on to the home screen. Both
 * buttons are wired in findViews through RxView click streams. Tapping later, pressing back, or
 * returning from AddCreditCardActivity with RESULT_OK all end in openPickupScreen, which starts
 * the home intent and logs the later action.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardActivity;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class SuggestCreditCardActivity extends BaseActivity {
    /**
     * Request code for AddCreditCardActivity; onActivityResult matches on it and passes every
     * other code to the base class.
     */
    private static final int REQUEST_CODE_CARD = 0;

    private EchoToolbar echoToolbar;

    private View buttonLater;
    private View buttonAddCard;

    public static Intent intent(Context context) {
        return new Intent(context, SuggestCreditCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_suggest_add_credit_card);

        echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.personal_account_created));
        setSupportActionBar(echoToolbar.getToolbar());
        // No up arrow is shown, so the two buttons and the back key are the ways out.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        findViews();
    }

    private void findViews() {
        buttonLater = findViewById(R.id.button_later);
        buttonAddCard = findViewById(R.id.button_add_card);

        RxView.clicks(buttonAddCard)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> openAddCardScreen());

        RxView.clicks(buttonLater)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> openPickupScreen());
    }

    /**
     * Called by the later button, by back, and after a card is added with RESULT_OK, so the later
     * action is logged in all three cases, not only on the button.
     */
    private void openPickupScreen() {
        startActivity(NavigationManager.getHomeIntent(SuggestCreditCardActivity.this));
        ApplicationLog.logEvent("RegistrationCACardAdd", new BundleBuilder()
                .put("action", "later")
                .build()
        );
    }

    private void openAddCardScreen() {
        startActivityForResult(AddCreditCardActivity.intent(this, true, false), REQUEST_CODE_CARD);
        ApplicationLog.logEvent("RegistrationCACardAdd", new BundleBuilder()
                .put("action", "add")
                .build()
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, including the return from AddCreditCardActivity, so it can fire
        // more than once per visit.
        ApplicationLog.logEvent("RegistrationCAEnd", null);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and then the home screen is started as well.
        super.onBackPressed();
        openPickupScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CARD:
                // Any other result code, such as a cancelled card entry, leaves the user on this
                // screen.
                if (resultCode == Activity.RESULT_OK) {
                    openPickupScreen();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
