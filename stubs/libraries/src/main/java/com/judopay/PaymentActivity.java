// Stand-in for Judopay's PaymentActivity (the Judopay SDK is not served here).
package com.judopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.judopay.model.Receipt;

/**
 * A billing stand-in that takes no payment. It finishes at once with the declined result (code 1) and a receipt
 * without an id.
 */
public class PaymentActivity extends Activity {
    private static final int RESULT_DECLINED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_DECLINED, new Intent().putExtra("JudoReceipt",
                new Receipt(null, "Card payments are not available in this build.")));
        finish();
    }
}
