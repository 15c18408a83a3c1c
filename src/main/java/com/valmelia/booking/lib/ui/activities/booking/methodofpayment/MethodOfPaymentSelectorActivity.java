/*
 * Hosts the payment method selection screen. It is started with the current payment method, places
 * the selector fragment in its container, and returns the chosen method to its caller. The
 * fragment calls onCreditCardSelected, onCashSelected or onAccountSelected, and each one sets a
 * RESULT_OK result with a PaymentMethod under the "data" extra and then finishes the activity.
 */
package com.valmelia.booking.lib.ui.activities.booking.methodofpayment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

public class MethodOfPaymentSelectorActivity extends BaseActivity {

    private static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";

    private MethodOfPaymentSelectorFragment fragment;

    /**
     * Builds the launch intent; onCreate reads the method back with getParcelableExtra, so it
     * travels as a Parcelable and may be null.
     */
    public static Intent intent(Context context, PaymentMethod paymentMethod) {
        return new Intent(context, MethodOfPaymentSelectorActivity.class)
                .putExtra(EXTRA_PAYMENT_METHOD, paymentMethod);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored it, and it is found again by the same class-name tag; adding it again here
        // would stack a second copy. commitNow attaches the new fragment synchronously, before
        // onCreate continues.
        if (savedInstanceState == null) {
            PaymentMethod paymentMethod = getIntent().getParcelableExtra(EXTRA_PAYMENT_METHOD);

            fragment = MethodOfPaymentSelectorFragment.newInstance(paymentMethod);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, MethodOfPaymentSelectorFragment.class.getName())
                    .commitNow();
        } else {
            fragment = (MethodOfPaymentSelectorFragment) getSupportFragmentManager()
                    .findFragmentByTag(MethodOfPaymentSelectorFragment.class.getName());
        }
        injectViews();
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_booking_method_of_payment);
        // The EchoToolbar's inner toolbar becomes the action bar. The action bar's own title is
        // hidden because the title is set on the EchoToolbar just above.
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void onCreditCardSelected(CreditCard card) {
        setResult(RESULT_OK, new Intent().putExtra("data", new PaymentMethod(PaymentType.CREDIT, card)));
        finish();
    }

    public void onCashSelected() {
        // Cash carries no card, so the returned PaymentMethod holds null as its card.
        setResult(RESULT_OK, new Intent().putExtra("data", new PaymentMethod(PaymentType.CASH, null)));
        finish();
    }

    public void onAccountSelected(CreditCard card) {
        setResult(RESULT_OK, new Intent().putExtra("data", new PaymentMethod(PaymentType.ACCOUNT_TYPE, card)));
        finish();
    }
}
