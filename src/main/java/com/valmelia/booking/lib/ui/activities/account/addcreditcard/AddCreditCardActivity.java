/*
 * Collects a new payment card, either typed in or scanned with the card.io camera scanner, and
 * hands it to AddCreditCardPresenter. The presenter validates and saves the card and drives this
 * screen back through the AddCreditCardView methods: field errors, postcode and billing-address
 * visibility, the save button, the card icon, progress and warnings. Text watchers send both
 * per-field edits and the whole form to the presenter on every change, and focus listeners report
 * each field when the user leaves it. onCreate wires the views before presenter.init and loadData,
 * because the presenter's callbacks touch them. Saving returns RESULT_OK with the card under
 * "data", while skip returns RESULT_OK with no data.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.TextWatchAdapter;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.textwatcher.CcNumberTextWatcher;
import com.valmelia.booking.lib.utils.textwatcher.ExpiryDateTextWatcher;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class AddCreditCardActivity extends BaseActivity implements AddCreditCardView {

    /**
     * Intent extra keys read in onCreate and injectViews. Both default to false when absent.
     */
    private static final String EXTRA_SHOW_CREDIT_CARD_REQUIRED_WARNING = "showCreditCardRequiredWarning";

    /**
     * Request code for the card.io scan, matched in onActivityResult.
     */
    private final static int MY_SCAN_REQUEST_CODE = 0;
    private static final String EXTRA_SKIP_BUTTON_VISIBLE = "extra_skip_button_visible";

    /**
     * Filled from the presenter binder's providePresenter.
     */
    @InjectPresenter
    AddCreditCardPresenter presenter;

    private TextView textWarning;
    private LinearLayout layoutWarning;

    private Button buttonSkip;

    private EditText editCCNumber;
    private EditText editHolderName;
    private EditText editExpiryDate;
    private EditText editCVV;
    private EditText editPostcode;

    private FieldManager ccNumberFieldManager;
    private FieldManager holderNameFieldManager;
    private FieldManager expiryDateFieldManager;
    private FieldManager cvvFieldManager;
    private FieldManager postcodeFieldManager;

    private Button buttonScanCard;
    private Button buttonAddCard;
    private EditText editBillingAddress;
    private FieldManager billingAddressFieldManager;

    /**
     * Injected services with no use here beyond being handed to presenter.init in onCreate.
     */
    @Inject
    CreditCardManager creditCardManager;
    @Inject
    LoginManager loginManager;
    @Inject
    private WsClient wsClient;
    @Inject
    BookingPropertiesProvider propertiesProvider;
    private static final String TAG = "AddCreditCardActivity";

    /**
     * skipButtonVisible controls the skip button. showCreditCardRequiredWarning is forwarded to
     * the presenter, which decides what to show.
     */
    public static Intent intent(Context context, boolean skipButtonVisible, boolean showCreditCardRequiredWarning) {
        return new Intent(context, AddCreditCardActivity.class)
                .putExtra(EXTRA_SKIP_BUTTON_VISIBLE, skipButtonVisible)
                .putExtra(EXTRA_SHOW_CREDIT_CARD_REQUIRED_WARNING, showCreditCardRequiredWarning);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_credit_card);

        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.add_new_card));
        setSupportActionBar(echoToolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        injectViews();
        // Hides the scan button while the soft keyboard is open and shows it again when the
        // keyboard closes.
        KeyboardVisibilityEvent.setEventListener(this,isOpen -> buttonScanCard.setVisibility(isOpen ? View.GONE : View.VISIBLE));
        boolean showCreditCardRequiredWarning = getIntent().getBooleanExtra(EXTRA_SHOW_CREDIT_CARD_REQUIRED_WARNING, false);
        // Dependencies and the warning flag reach the presenter before loadData, and the views
        // already exist at this point for any callbacks it makes.
        presenter.init(loginManager, propertiesProvider, wsClient, creditCardManager, showCreditCardRequiredWarning);
        presenter.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the scanner logs another screen view.
        ApplicationLog.logEvent("booking_screen_view", new BundleBuilder()
                .put("screen_name", "Add_card_screen").build());
    }

    private void injectViews() {
        buttonScanCard = (Button) findViewById(R.id.button_scan_cc);
        buttonAddCard = (Button) findViewById(R.id.button_save_cc);
        editCCNumber = (EditText) findViewById(R.id.edit_cc_number);
        editHolderName = (EditText) findViewById(R.id.edit_holder_name);
        editCVV = (EditText) findViewById(R.id.edit_cc_cvv);
        editPostcode = (EditText) findViewById(R.id.edit_cc_postcode);
        editExpiryDate = (EditText) findViewById(R.id.edit_cc_expiry_date);
        textWarning = (TextView) findViewById(R.id.text_warning);
        layoutWarning = (LinearLayout) findViewById(R.id.layout_snackbar);
        buttonSkip = (Button) findViewById(R.id.button_skip);
        editBillingAddress = (EditText) findViewById(R.id.edit_cc_billing_address);

        boolean visible = getIntent().getBooleanExtra(EXTRA_SKIP_BUTTON_VISIBLE, false);
        buttonSkip.setVisibility(visible ? View.VISIBLE : View.GONE);

        addTextChangedListeners();
        addFocusListeners();
        createFieldManagers();

        buttonScanCard.setOnClickListener(v -> scanWithCardIo());
        buttonAddCard.setOnClickListener(v -> addCard());

        // Reports RESULT_OK with no intent, so the caller can tell a skip from a saved card only
        // by the absence of the "data" extra.
        buttonSkip.setOnClickListener(view -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    public void setOnActionListener() {
        TextView.OnEditorActionListener addCreditCardListener = (textView, actionId, keyEvent) -> {
            // Returning true consumes the Done action. Any other action returns false and keeps
            // the default handling, such as moving to the next field.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addCard();
                return true;
            }
            return false;
        };

        // Billing address is checked first because it comes after postcode, so when visible it is
        // the last field.
        if (editBillingAddress.getVisibility() == View.VISIBLE) {
            editCVV.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editPostcode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editBillingAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // submit the card on the "done" action
            editBillingAddress.setOnEditorActionListener(addCreditCardListener);
        } else if (editPostcode.getVisibility() == View.VISIBLE) {
            editCVV.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // submit the card on the "done" action
            editPostcode.setOnEditorActionListener(addCreditCardListener);
        } else {
            editCVV.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // submit the card on the "done" action
            editCVV.setOnEditorActionListener(addCreditCardListener);
        }
    }

    /**
     * One manager per field, used by the show*Error methods. These must exist before the presenter
     * reports any error.
     */
    private void createFieldManagers() {
        ccNumberFieldManager = FieldManager.create(editCCNumber, false, null, null);
        holderNameFieldManager = FieldManager.create(editHolderName, false, null, null);
        expiryDateFieldManager = FieldManager.create(editExpiryDate, false, null, null);
        cvvFieldManager = FieldManager.create(editCVV, false, null, null);
        postcodeFieldManager = FieldManager.create(editPostcode, false, null, null);
        billingAddressFieldManager = FieldManager.create(editBillingAddress, false, null, null);
    }

    /**
     * A single watcher shared by all six fields. Any edit sends the complete current form to the
     * presenter, with the card number read through CcNumberTextWatcher.readText just as in
     * addCard.
     */
    private void addGlobalTextWatcher() {
        TextWatchAdapter watcher = new TextWatchAdapter() {

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.onInputChanged(
                        CcNumberTextWatcher.readText(editCCNumber.getText().toString()),
                        editHolderName.getText().toString(),
                        editExpiryDate.getText().toString(),
                        editCVV.getText().toString(),
                        editPostcode.getText().toString(),
                        editBillingAddress.getText().toString());
            }
        };
        editCCNumber.addTextChangedListener(watcher);
        editCVV.addTextChangedListener(watcher);
        editExpiryDate.addTextChangedListener(watcher);
        editHolderName.addTextChangedListener(watcher);
        editPostcode.addTextChangedListener(watcher);
        editBillingAddress.addTextChangedListener(watcher);
    }

    /**
     * Each listener fires only when its field loses focus. Per-field checks therefore run once the
     * user moves away, separately from the per-keystroke watchers.
     */
    private void addFocusListeners() {
        editCCNumber.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                presenter.ccNumberLostFocus(CcNumberTextWatcher.readText(editCCNumber.getText().toString()));
            }
        });

        editHolderName.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                presenter.holderNameLostFocus(editHolderName.getText().toString());
            }
        });

        editCVV.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                presenter.cvvLostFocus(editCVV.getText().toString());
            }
        });

        editExpiryDate.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                presenter.expiryDateLostFocus(editExpiryDate.getText().toString());
            }
        });

        editPostcode.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                presenter.postcodeLostFocus(editPostcode.getText().toString());
            }
        });

        editBillingAddress.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                presenter.billingAddressLostFocus(editBillingAddress.getText().toString());
            }
        });
    }

    /**
     * Android runs a field's watchers in the order they were added. The card number's
     * CcNumberTextWatcher runs before its forwarding watcher, the expiry date's forwarding watcher
     * runs before ExpiryDateTextWatcher, and the global watcher added at the end runs after every
     * per-field one.
     */
    private void addTextChangedListeners() {
        editCCNumber.addTextChangedListener(new CcNumberTextWatcher());
        editCCNumber.addTextChangedListener(new TextWatchAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                presenter.ccNumberInputChanged(CcNumberTextWatcher.readText(editCCNumber.getText().toString()));
            }
        });

        editHolderName.addTextChangedListener(new TextWatchAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // These per-field callbacks pass the live Editable, not a String copy.
                presenter.ccHolderNameChanged(editable);
            }
        });

        editCVV.addTextChangedListener(new TextWatchAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                presenter.cvvChanged(editable);
            }
        });

        editExpiryDate.addTextChangedListener(new TextWatchAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                presenter.expiryDateChanged(editable);
            }
        });

        editPostcode.addTextChangedListener(new TextWatchAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                presenter.postcodeChanged(editable);
            }
        });

        editExpiryDate.addTextChangedListener(new ExpiryDateTextWatcher());

        editBillingAddress.addTextChangedListener(new TextWatchAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                presenter.billingAddressChanged(editable);
            }
        });

        addGlobalTextWatcher();
    }

    /**
     * Shares the banner with showError, so the latest message replaces the previous one.
     */
    @Override
    public void showWarning(String warning) {
        textWarning.setText(warning);
        layoutWarning.setVisibility(View.VISIBLE);
    }

    /**
     * Reads all six fields even when postcode or billing address is hidden. The presenter decides
     * which values matter.
     */
    private void addCard() {
        String cardNumber = CcNumberTextWatcher.readText(editCCNumber.getText().toString());
        String holderName = editHolderName.getText().toString();
        String expiryDate = editExpiryDate.getText().toString();
        String cvv = editCVV.getText().toString();
        String postcode = editPostcode.getText().toString();
        String billingAddress = editBillingAddress.getText().toString();
        presenter.addCard(cardNumber, holderName, expiryDate, cvv, postcode, billingAddress);
    }

    /**
     * Without camera permission, scanning resumes only through onRequestPermissionsResult after
     * the user grants it.
     */
    private void scanWithCardIo() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCardIo();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_ID);
        }
    }

    /**
     * Permission request code, checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_ID = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array means the request was interrupted. That case and a denial
        // both leave the screen unchanged.
        if (requestCode == PERMISSION_REQUEST_ID && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCardIo();
            }
        }
    }

    /**
     * The scanner must read the expiry date but not the CVV or postal code, and manual entry
     * inside it is turned off. The result comes back in onActivityResult under EXTRA_SCAN_RESULT.
     */
    private void openCardIo() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Success is judged only by the presence of the scan extra, not by resultCode. A cancelled
        // scan with no data logs success "false".
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            if (intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                presenter.cardScanned(scanResult);

                ApplicationLog.logEvent("setScanCard", new BundleBuilder()
                        .put("success", "true").build());
            } else {
                ApplicationLog.logEvent("setScanCard", new BundleBuilder()
                        .put("success", "false").build());
            }
        }
    }

    /**
     * setText fires the field's text watchers, so values filled from a scan go through the same
     * presenter callbacks as typed input.
     */
    @Override
    public void setHolderName(String holderName) {
        editHolderName.setText(holderName);
    }

    @Override
    public void setCCNumber(String ccNumber) {
        editCCNumber.setText(ccNumber);
    }

    @Override
    public void setExpiryDate(String expiryDate) {
        editExpiryDate.setText(expiryDate);
    }



    @Override
    public void setPostcodeVisible(boolean visible) {
        editPostcode.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBillingAddressVisible(boolean visible) {
        editBillingAddress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the app's own model card, not card.io's CreditCard, cast to Parcelable under the
     * "data" extra. The keyboard is hidden before finishing.
     */
    @Override
    public void onCreditCardSaved(com.valmelia.booking.lib.model.CreditCard creditCard) {
        Utilities.hideKeyboard(this);
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) creditCard));
        finish();
    }

    @Override
    public void showCcIcon(CardType cardType) {
        // Any card type other than VISA, MASTERCARD or AMEX keeps 0, which clears the end icon.
        int drawable = 0;
        switch (cardType) {
            case VISA:
                drawable = R.drawable.ic_visa;
                break;
            case MASTERCARD:
                drawable = R.drawable.ic_mastercard;
                break;
            case AMEX:
                drawable = R.drawable.ic_amex;
                break;
        }
        editCCNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * Despite its name, this flags the card number field. The CVV field is handled by
     * showCVVError.
     */
    @Override
    public void showCCVError(boolean visible) {
        ccNumberFieldManager.setError(visible);
    }

    @Override
    public void showHolderNameError(boolean visible) {
        holderNameFieldManager.setError(visible);
    }

    @Override
    public void showCVVError(boolean visible) {
        cvvFieldManager.setError(visible);
    }

    @Override
    public void showBillingAddressError(boolean error) {
        billingAddressFieldManager.setError(error);
    }

    @Override
    public void showExpiryDateError(boolean visible) {
        expiryDateFieldManager.setError(visible);
    }

    @Override
    public void showPostcodeError(boolean visible) {
        postcodeFieldManager.setError(visible);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        buttonAddCard.setEnabled(enabled);
    }

    /**
     * The presenter supplies the maximum length, which applies to the formatted text in the field.
     */
    @Override
    public void setCCNumberMaxLength(int length) {
        Utilities.setEditTextMaxLength(editCCNumber, length);
    }

    @Override
    public void showProgress() {
        // Shown through BaseActivity's showDialog and removed by class in hideProgress.
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void showError(BookingException exception) {
        // The exception is rendered into a user message and shown in the same banner as
        // showWarning, replacing any earlier text.
        textWarning.setText(new ExceptionRenderer().getUiMessage(exception));
        layoutWarning.setVisibility(View.VISIBLE);
    }
}
