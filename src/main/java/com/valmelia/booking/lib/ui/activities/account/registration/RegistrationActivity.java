/*
 * Drives a multi-page account sign-up screen for either a business or a personal account, chosen
 * by a boolean intent extra. onCreate wires the injected presenters together and builds a
 * non-swipeable pager whose pages depend on the account type and a verification-code property. It
 * also routes the Next button to the current page's makeAction; the presenters then call back into
 * the view methods here to move pages, show progress or errors and fill the summary text views.
 * Google Play services supply email and phone hints through a hint picker, and SMS codes through
 * the SMS Retriever, and both are fed back into the presenters. A back press first closes a
 * full-screen error dialog if one is shown; otherwise it steps back through the presenter, and it
 * only leaves the screen from the first page.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.support.v4.view.RxViewPager;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.SmsReceiver;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.ResendTimerPresenter;
import com.valmelia.booking.lib.ui.activities.account.ResendTimerView;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberCheckPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberCheckView;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode.ConfirmationCodeFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode.ConfirmationCodePresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode.ConfirmationCodeView;
import com.valmelia.booking.lib.ui.activities.account.registration.contactname.ContactNameFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.contactname.ContactNamePresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.contactname.ContactNameView;
import com.valmelia.booking.lib.ui.activities.account.registration.email.EmailFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.email.EmailPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.email.EmailView;
import com.valmelia.booking.lib.ui.activities.account.registration.passwordset.PasswordSetFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.passwordset.PasswordSetPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.passwordset.PasswordSetView;
import com.valmelia.booking.lib.ui.activities.account.registration.phone.PhoneFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.phone.PhonePresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.phone.PhoneView;
import com.valmelia.booking.lib.ui.adapters.SimpleFragmentPagerAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.InkPageIndicator;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.ui.view.SwitchViewPager;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class RegistrationActivity extends BaseActivity implements AccountNumberCheckView, RegistrationView,
        ContactNameView, RegistrationInfoView, RegistrationFinishView, EmailView,
        PhoneView, PasswordSetView, ConfirmationCodeView, AccessibleForAnonymous, GoogleApiClient.OnConnectionFailedListener, ResendTimerView {
    private static final String TAG = "RegistrationActivity";
    /**
     * Fragment tag for the full-screen error dialog: showSolidWarning adds the dialog under this
     * tag and onBackPressed looks it up by the same tag.
     */
    public static final String TAG_DIALOG = "dialog_";
    private static final int PERMISSION_REQUEST_CODE_RECEIVE_SMS = 3;
    /**
     * Intent extra key for the business flag. onCreate reads it with a default of false, so a
     * missing extra starts the personal flow.
     */
    public static final String MODE = "mode";
    /**
     * Request codes for startActivityForResult and startIntentSenderForResult. onActivityResult
     * tells the three results apart by these values and hands any other code to the superclass.
     */
    private static final int REQUEST_CODE_ACTIVATION = 10;
    private static final int REQUEST_CODE_RESOLVE_EMAIL = 11;
    private static final int REQUEST_CODE_RESOLVE_PHONE = 12;

    /**
     * isBusiness is stored under MODE and later selects the business page set, the toolbar title
     * and the analytics names.
     */
    public static Intent intent(Context context, boolean isBusiness) {
        return new Intent(context, RegistrationActivity.class).putExtra(MODE, isBusiness);
    }

    /**
     * The presenter tags here must match the binder's tag strings exactly for the library to pair
     * each field with its binder.
     */
    @InjectPresenter(tag = "RegistrationPresenter", type = PresenterType.WEAK)
    RegistrationPresenter registrationPresenter;

    @InjectPresenter(tag = "RegistrationInfoPresent", type = PresenterType.WEAK)
    RegistrationInfoPresenter registrationInfoPresenter;

    @InjectPresenter(tag = "RegistrationFinishPresenter", type = PresenterType.WEAK)
    RegistrationFinishPresenter registrationFinishPresenter;

    @InjectPresenter(tag = "ContactNamePresenter", type = PresenterType.WEAK)
    ContactNamePresenter contactNamePresenter;

    @InjectPresenter(tag = "AccountNumberCheckPresenter", type = PresenterType.WEAK)
    AccountNumberCheckPresenter accountNumberCheckPresenter;

    @InjectPresenter(tag = "EmailPresenter", type = PresenterType.WEAK)
    EmailPresenter emailPresenter;

    @InjectPresenter(tag = "PhonePresenter", type = PresenterType.WEAK)
    PhonePresenter phonePresenter;

    @InjectPresenter(tag = "PasswordSetPresenter", type = PresenterType.WEAK)
    PasswordSetPresenter passwordSetPresenter;

    @InjectPresenter(tag = "ConfirmationCodePresent", type = PresenterType.WEAK)
    ConfirmationCodePresenter confirmationCodePresenter;

    /**
     * Passed to the registration, confirmation and timer presenters in onCreate, and read by the
     * adapter to choose the personal page set.
     */
    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    /**
     * The binder registers this presenter with a null tag and LOCAL type, unlike the WEAK
     * presenters above.
     */
    @InjectPresenter
    ResendTimerPresenter resendTimerPresenter;

    private SwitchViewPager viewPager;
    private InkPageIndicator indicator;
    private Button buttonNext;
    private RegistrationAdapter adapter;
    private StateButton buttonLeft;
    private TextView accountNameView;
    private TextView contactNameView;
    private TextView emailView;
    private TextView phoneView;
    private ViewGroup informationContainer;
    private TextView informationView;
    private View progressView;
    private ViewGroup rootContainer;
    /**
     * Set once in onCreate from the intent; it decides which pages the adapter builds, the toolbar
     * title and which analytics event names are logged.
     */
    private boolean business;
    /**
     * Assigned only by registerSmsReceiver and null until then, which unregisterSmsReceiver checks
     * before unregistering.
     */
    private BroadcastReceiver smsReceiver;
    /**
     * Used only for the credential hint picker. Connection failures reach onConnectionFailed,
     * which does nothing, so hints are simply not offered.
     */
    private GoogleApiClient googleApiClient;
    private TextView textResendTimer;

    @Inject
    WsClient wsClient;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator notificator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter fields and injected services are dereferenced right after this call, so
        // they must already be set when super.onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_registration);
        business = getIntent().getBooleanExtra(MODE, false);

        textResendTimer = (TextView) findViewById(R.id.resend_timer);
        // The finish presenter is initialised before registrationPresenter attaches it, and
        // registrationPresenter's own init runs only after all three sub-presenters are attached.
        registrationFinishPresenter.init(wsClient, loginManager, syncProcessor, notificator);
        registrationPresenter
                .attach(registrationFinishPresenter)
                .attach(confirmationCodePresenter)
                .attach(resendTimerPresenter)
                .init(wsClient, loginManager, bookingPropertiesProvider, syncProcessor, notificator);
        confirmationCodePresenter.init(wsClient, bookingPropertiesProvider);
        resendTimerPresenter.init(bookingPropertiesProvider);
        // emailPresenter is attached as the listener for checked account numbers before this
        // presenter's init runs.
        accountNumberCheckPresenter.attachOnAccountNumberCheckedListener(emailPresenter).init(wsClient, false);
        emailPresenter.init(wsClient);
        phonePresenter.init(wsClient);

        viewPager = (SwitchViewPager) findViewById(R.id.view_pager);
        // Swiping is switched off, so pages change only through nextPage and previousPage, which
        // the presenters call.
        viewPager.setPagingEnabled(false);
        indicator = (InkPageIndicator) findViewById(R.id.indicator_view_pager);
        buttonNext = (Button) findViewById(R.id.button_next);
        buttonLeft = (StateButton) findViewById(R.id.button_left);
        accountNameView = (TextView) findViewById(R.id.text_account_name);
        contactNameView = (TextView) findViewById(R.id.text_contact_name);
        emailView = (TextView) findViewById(R.id.text_email);
        phoneView = (TextView) findViewById(R.id.text_phone);
        informationContainer = (ViewGroup) findViewById(R.id.information_container);
        informationView = (TextView) findViewById(R.id.information);
        progressView = findViewById(R.id.progress_view);
        rootContainer = (ViewGroup) findViewById(R.id.container);

        setupToolbar();

        registrationPresenter.setProfileBusiness(business);
        // The adapter reads the injected bookingPropertiesProvider in its constructor, so that
        // field must already be injected at this point.
        adapter = new RegistrationAdapter(this, business);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // Next delegates to whichever page is current, so each page fragment decides what its
        // action does. The adapter always holds at least four pages.
        buttonNext.setOnClickListener(view -> getCurrentFragment().makeAction());
        // On the confirmation-code page the left button acts as the resend button: a click
        // notifies the presenter and restarts the resend timer.
        buttonLeft.setOnClickListener(view -> {
            registrationPresenter.onLeftButtonClicked();
            resendTimerPresenter.onSentRequest();
        });

        // Maps each selected position to its page fragment, logs the page, and tells
        // registrationPresenter when the email, phone or confirmation-code page comes up.
        RxViewPager.pageSelections(viewPager).map(integer -> adapter.getItem(integer)).subscribe(fragment -> {
            reportPageOpened(fragment);
            boolean isConfirmationCode = fragment instanceof ConfirmationCodeFragment;
            // The left button is hidden on every page except the confirmation-code page, where
            // setLeftButtonVisible from the presenter controls it.
            if (!isConfirmationCode) setLeftButtonVisible(false);
            if (fragment instanceof EmailFragment) {
                registrationPresenter.onEmailFragmentSelected();
            } else if (fragment instanceof PhoneFragment) {
                registrationPresenter.onPhoneFragmentSelected();
            } else if (isConfirmationCode) {
                registrationPresenter.onConfirmationCodeFragmentSelected();
                // Entering the confirmation-code page also restarts the resend countdown.
                resendTimerPresenter.onSentRequest();
            }
            // INVISIBLE rather than GONE keeps the timer's layout space reserved, so other views
            // do not shift when it appears.
            textResendTimer.setVisibility(isConfirmationCode ? View.VISIBLE : View.INVISIBLE);
        });

        RxViewPager.pageSelections(viewPager).subscribe(integer -> {
            // The last page shows Done instead of Next. A business flow has five pages, so
            // positions 0 to 3 show next and position 4 (count 5 minus 1) shows action_done.
            if (integer < adapter.getCount() - 1) {
                buttonNext.setText(R.string.next);
            } else {
                buttonNext.setText(R.string.action_done);
            }
        });

        // enableAutoManage ties the client to this activity's lifecycle and sends failures to
        // onConnectionFailed. readDefaultEmail and readDefaultPhone check isConnected, so a hint
        // request made before the client connects is skipped without notice.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        googleApiClient.connect();

        if (savedInstanceState != null) {
            // After recreation the summary text views are freshly inflated, so the presenter is
            // asked to push its details back through updateInfo.
            registrationPresenter.updateInfo();
        }
    }

    private void setupToolbar() {
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        String title = getString(business ? R.string.new_business_account : R.string.new_personal_account);
        echoToolbar.setTitle(title);
        setSupportActionBar(echoToolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private BaseRegistrationFragment getCurrentFragment() {
        // Reads from the adapter's own list, so it returns the same instance the adapter built or
        // restored for that position.
        return adapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        // The whole root container is made unclickable while progress shows. Only hideProgress
        // restores clickability, so every showProgress needs a matching hideProgress.
        Utilities.setViewGroupClickable(rootContainer, false);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        Utilities.setViewGroupClickable(rootContainer, true);
    }

    @Override
    public void showError(BookingException e) {
        // ExceptionRenderer turns the exception into user text, which is shown in an inline panel
        // that expands with animation; hideError collapses the same panel.
        informationView.setText(new ExceptionRenderer().getUiMessage(e));
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void hideError() {
        AnimationUtilities.collapse(informationContainer);
    }

    @Override
    public void onAccountNumberChecked(String accountNumber, String accountName) {
        // Checked values from the pages reach registrationPresenter through these view callbacks.
        registrationPresenter.updateAccountNumber(accountNumber, accountName);
    }

    @Override
    public void onNameChecked(String name) {
        registrationPresenter.updateName(name);
    }

    @Override
    public void onEmailChecked(String email) {
        registrationPresenter.updateEmail(email);
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {

    }

    @Override
    public void updateInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        // Keeps the info presenter in step with the summary, then sets each summary TextView
        // through setTextOrHide with its own value.
        registrationInfoPresenter.showInfo(accountNumber, accountName, contactName, email, phone);
        TextViewUtils.setTextOrHide(accountNameView, accountName);
        TextViewUtils.setTextOrHide(contactNameView, contactName);
        TextViewUtils.setTextOrHide(emailView, email);
        TextViewUtils.setTextOrHide(phoneView, phone);
    }

    @Override
    public void nextPage() {
        viewPager.switchToNextPage();
    }

    @Override
    public void openPickupScreen() {
        Utilities.hideKeyboard(this);
        startActivity(NavigationManager.getHomeIntent(this));
    }

    @Override
    public void showModalError(BookingException e, String title) {
        Utilities.hideKeyboard(this);
        // The keyboard is hidden while the full-screen error covers the content, and is shown
        // again from the dialog's result callback.
        showSolidWarning(FullScreenDialogFragment.newInstance(DialogOptions.create()
                .setException(e)
                .setTitle(title), result -> Utilities.showKeyboard(this)));
    }

    private void showSolidWarning(Fragment fragment) {
        // Replaces the whole content area and names the back-stack entry after the fragment class,
        // so onBackPressed can pop exactly that entry.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment, TAG_DIALOG)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    private void reportBackPressed() {
        // For back presses, the event name encodes the flow and screen_name records the current
        // page; screen_name is left empty for any page type not listed.
        String pageName = "";
        BaseRegistrationFragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof AccountNumberFragment) {
            pageName = "accountNumber";
        } else if (fragment instanceof ConfirmationCodeFragment) {
            pageName = "confirmationCode";
        } else if (fragment instanceof ContactNameFragment) {
            pageName = "name";
        } else if (fragment instanceof EmailFragment) {
            pageName = "email";
        } else if (fragment instanceof PasswordSetFragment) {
            pageName = "password";
        } else if (fragment instanceof PhoneFragment) {
            pageName = "phone";
        }

        ApplicationLog.logEvent(business ? "RegistrationBABack" : "RegistrationCABack",
                new BundleBuilder().put("screen_name", pageName).build());
    }

    private void reportPageOpened(BaseRegistrationFragment fragment) {
        String pageName = "";

        // The account-number and confirmation-code pages have fixed names, which fits the adapter
        // adding the first only in the business flow and the second only in the personal flow. The
        // other pages pick BA or CA names from the business flag.
        if (fragment instanceof AccountNumberFragment) {
            pageName = "RegistrationBANumber";
        } else if (fragment instanceof ConfirmationCodeFragment) {
            pageName = "RegistrationCACode";
        } else if (fragment instanceof ContactNameFragment) {
            pageName = business ? "RegistrationBAName" : "RegistrationCAName";
        } else if (fragment instanceof EmailFragment) {
            pageName = business ? "RegistrationBAEmail" : "RegistrationCAEmail";
        } else if (fragment instanceof PasswordSetFragment) {
            pageName = business ? "RegistrationBAPassword" : "RegistrationCAPassword";
        } else if (fragment instanceof PhoneFragment) {
            pageName = business ? "RegistrationBAPhone" : "RegistrationCAPhone";
        }

        // Logged with no parameters; an unmatched page type logs an empty event name.
        ApplicationLog.logEvent(pageName, null);
    }

    @Override
    public void onPhoneChecked(String phone) {
        registrationPresenter.onPhoneChecked(phone);
    }

    @Override
    public void setLeftButtonVisible(boolean visible) {
        buttonLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void previousPage() {
        viewPager.switchToPreviousPage();
    }

    @Override
    public void hideBackArrow() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void setHidePasswordButtonEnabled(boolean enable) {
    }

    @Override
    public void openSuggestCreditCardScreen() {
        Utilities.hideKeyboard(this);
        startActivity(SuggestCreditCardActivity.intent(this));
    }

    @Override
    public void registerSmsReceiver() {
        // The retriever is started before the receiver is registered. SMS_RETRIEVED broadcasts
        // then go to an SmsReceiver whose onSmsReceived passes the code to
        // confirmationCodePresenter.
        SmsRetriever.getClient(this).startSmsRetriever();
        smsReceiver = new SmsReceiver() {

            @Override
            public void onSmsReceived(String code) {
                confirmationCodePresenter.onSmsReceived(code);
            }
        };
        // The receiver is kept in smsReceiver so that unregisterSmsReceiver can remove it later.
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
    }

    @Override
    public void readDefaultEmail() {
        if (googleApiClient.isConnected()) {
            // The picker asks for email addresses only, and the chosen credential comes back in
            // onActivityResult under REQUEST_CODE_RESOLVE_EMAIL.
            HintRequest hintRequest = new HintRequest.Builder()
                    .setEmailAddressIdentifierSupported(true)
                    .build();

            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
            Utilities.hideKeyboard(this);
            try {
                // If the intent cannot be sent, the exception is only printed, no result arrives
                // and the keyboard stays hidden.
                startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE_RESOLVE_EMAIL, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void readDefaultPhone() {
        if (googleApiClient.isConnected()) {
            // Asks for phone numbers only, with email identifiers explicitly off; the result
            // returns under REQUEST_CODE_RESOLVE_PHONE.
            HintRequest hintRequest = new HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .setEmailAddressIdentifierSupported(false)
                    .build();

            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
            Utilities.hideKeyboard(this);
            try {
                startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE_RESOLVE_PHONE, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openAccountActivationScreen(String email) {
        // Started for a result so that a successful activation, reported as RESULT_OK, finishes
        // this screen in onActivityResult.
        startActivityForResult(AccountActivationActivity.intent(this, email), REQUEST_CODE_ACTIVATION);
    }

    @Override
    public void passwordSet(String password) {
        registrationPresenter.onPasswordSet(password);
    }

    @Override
    public void onCodeChecked(String confirmationCode) {
        // Hides the resend button and the error panel at once, without the collapse animation,
        // before the presenter continues with the checked code.
        buttonLeft.setVisibility(View.GONE);
        informationContainer.setVisibility(View.GONE);
        registrationPresenter.onConfirmationCodeChecked(confirmationCode);
    }

    @Override
    public void setConfirmationCode(String code) {

    }

    @Override
    public void unregisterSmsReceiver() {
        // The null check avoids calling unregisterReceiver when registerSmsReceiver has never run.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An open full-screen error dialog takes priority. It is removed synchronously with
        // commitNow, then its back-stack entry, named after its class, is popped inclusively and
        // the keyboard is shown again.
        Fragment fullScreenDialogFragment = fragmentManager.findFragmentByTag(TAG_DIALOG);
        if (fullScreenDialogFragment != null) {
            fragmentManager.beginTransaction().remove(fullScreenDialogFragment).commitNow();
            fragmentManager.popBackStack(fullScreenDialogFragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utilities.showKeyboard(this);
        } else {
            reportBackPressed();
            // Past the first page the presenter decides how to step back. Only on page 0 does the
            // activity close, with a slide-right exit animation.
            if (viewPager.getCurrentItem() != 0) {
                registrationPresenter.onBackPressed();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.transition.not_move, R.transition.slide_right);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ACTIVATION) {
            // Successful activation closes registration; a cancelled activation leaves the user on
            // the current page.
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_RESOLVE_EMAIL) {
            if (resultCode == RESULT_OK) {
                // The Credential's id holds the picked email or phone. The keyboard is shown again
                // whether the picker returned a value or was cancelled.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                registrationPresenter.onEmailReceived(credential.getId());
            }
            Utilities.showKeyboard(this);
        } else if (requestCode == REQUEST_CODE_RESOLVE_PHONE) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                registrationPresenter.onPhoneNumberReceived(credential.getId());
            }
            Utilities.showKeyboard(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void openCountryCodeSelector(CountryCode code) {
    }

    @Override
    public void showCountryCode(CountryCode code) {
    }

    @Override
    public void showEnterPhoneText(String text) {
    }

    @Override
    public void showNationalNumber(String nationalNumber) {
    }

    @Override
    public void setResendButtonAvailability(boolean active) {
        // The left button doubles as the resend button: the timer presenter enables it with
        // STATE_NORMAL and disables it with STATE_DISABLED.
        buttonLeft.setState(active ? StateButton.STATE_NORMAL : StateButton.STATE_DISABLED);
    }

    @Override
    public void setTimerVisibility(boolean visible) {
        textResendTimer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setTimerValue(String formattedValue) {
        textResendTimer.setText(formattedValue);
    }

    /**
     * Builds its page list once, in the constructor. As an inner class it reads the activity's
     * bookingPropertiesProvider.
     */
    public class RegistrationAdapter extends SimpleFragmentPagerAdapter {

        List<BaseRegistrationFragment> fragments = new ArrayList<>();

        public RegistrationAdapter(FragmentActivity activity, boolean business) {
            super(activity.getSupportFragmentManager());
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Page order: account number (business only), contact name, email, phone. A business
            // flow then adds password, giving 5 pages. A personal flow adds password and
            // confirmation code when verification codes are enabled (5 pages), or confirmation
            // code alone otherwise (4 pages).
            if (business) {
                addFragment(fragmentManager, AccountNumberFragment.newInstance("", false));
            }
            addFragment(fragmentManager, ContactNameFragment.newInstance());
            addFragment(fragmentManager, EmailFragment.newInstance());
            addFragment(fragmentManager, PhoneFragment.newInstance(business));
            if (business) {
                addFragment(fragmentManager, PasswordSetFragment.newInstance());
            } else if (bookingPropertiesProvider.isVerificationCodeEnabled()) {
                addFragment(fragmentManager, PasswordSetFragment.newInstance());
                addFragment(fragmentManager, ConfirmationCodeFragment.newInstance());
            } else {
                addFragment(fragmentManager, ConfirmationCodeFragment.newInstance());
            }
        }

        // Reuses a fragment already restored by the fragment manager for this position, if any
        private void addFragment(FragmentManager fragmentManager, BaseRegistrationFragment fragment) {
            // The lookup tag is built from fragments.size(), the position this page is about to
            // take, so pages must be added in display order. When a restored fragment is found,
            // the new instance passed in is dropped.
            BaseRegistrationFragment f = (BaseRegistrationFragment) fragmentManager.findFragmentByTag(StringUtilities.getTagForAdapter(fragments.size()));
            fragments.add(f == null ? fragment : f);
        }

        @Override
        public BaseRegistrationFragment getItem(int position) {
            // Returns the stored instance rather than creating one, so repeated calls return the
            // same fragment. Positions outside 0 to getCount() minus 1 throw
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


}
