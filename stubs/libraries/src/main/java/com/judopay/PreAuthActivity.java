// Stand-in for Judopay's PreAuthActivity (the Judopay SDK is not served here): declines like PaymentActivity.
package com.judopay;

public class PreAuthActivity extends PaymentActivity {
}
