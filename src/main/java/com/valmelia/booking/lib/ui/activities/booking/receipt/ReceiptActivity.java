/*
 * Opens a screen that sends a receipt or invoice for one booking to an email address and returns
 * that address to the caller. intent() packs the email, booking id and cash flag as extras.
 * onCreate hands the email and id to a ReceiptFragment, while the cash flag only picks the toolbar
 * title. When receiptSent is called, the activity sets RESULT_OK with the email under "data" and
 * finishes.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class ReceiptActivity extends BaseActivity {

    private static final String EXTRA_EMAIL = "extra_email";
    private static final String EXTRA_BOOKING_ID = "extra_booking_id";
    private static final String EXTRA_CASH = "extra_cash";

    private ReceiptFragment fragment;

    public static Intent intent(Context context, String email, long bookingId, boolean cash) {
        return new Intent(context, ReceiptActivity.class)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_CASH, cash)
                .putExtra(EXTRA_BOOKING_ID, bookingId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        // A null bundle means a fresh start, so the fragment is created and added. After
        // recreation the fragment manager has already restored it, so it is looked up by the same
        // class-name tag instead of being added a second time.
        if (savedInstanceState == null) {
            fragment = ReceiptFragment.newInstance(getIntent().getStringExtra(EXTRA_EMAIL),
                    getIntent().getLongExtra(EXTRA_BOOKING_ID, 0));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, ReceiptFragment.class.getName()).commitNow();
        } else {
            fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentByTag(ReceiptFragment.class.getName());
        }
        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = findViewById(R.id.toolbar);
        // A missing cash extra defaults to true, which gives the receipt title.
        toolbar.setTitle(getIntent().getBooleanExtra(EXTRA_CASH, true) ? R.string.send_receipt : R.string.send_invoice);
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void receiptSent(String email) {
        setResult(RESULT_OK, new Intent().putExtra("data", email));
        finish();
    }
}
