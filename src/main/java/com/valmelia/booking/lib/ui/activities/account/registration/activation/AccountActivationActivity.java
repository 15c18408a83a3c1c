/*
 * Shows one of two business activation states, chosen in onCreate by the activated extra, and
 * sends its buttons to the tagged RegistrationFinishPresenter. onCreate gives the presenter its
 * services and binds the views before either state is set up; the show and set methods write to
 * fields that injectViews assigns. In the link-sent state the message, link options and the
 * resend, back and continue buttons appear. In the activated state, showActivated checks the
 * password and the registration data kept by the login manager and shows the re-login options, the
 * profile choice or the continue button. The overridden view methods toggle visibility, show
 * progress or an error, and open the home or login screen.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.AccessibleForAnonymous;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFinishPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFinishView;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Business account activation. Opened after the registration request, it tells where the
 * activation link went and can resend it. Opened from the activation link, it signs the new
 * account in, or sends the user to the login screen when this device does not hold the
 * registration data of that account.
 */
public class AccountActivationActivity extends BaseActivity implements AccountActivationView, RegistrationFinishView, AccessibleForAnonymous {

    /**
     * Extra keys shared by the two intent factories and onCreate. EXTRA_EMAIL is set in both
     * states; the other three are set only by the factory for the link.
     */
    private static final String EXTRA_ACCOUNT_NUMBER = "account_number";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_ACTIVATED = "activated";

    /**
     * The registration screen fills this presenter under the same tag before opening this one.
     */
    @InjectPresenter(tag = RegistrationFinishPresenter.TAG, type = PresenterType.WEAK)
    RegistrationFinishPresenter registrationFinishPresenter;

    /**
     * Injected services, handed to the presenter's init in onCreate together with the inherited
     * loginManager.
     */
    @Inject
    WsClient wsClient;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator notificator;

    /**
     * Bound in injectViews. Each set...Visible method below switches one of these views.
     */
    private TextView textMessage;
    private TextView textSubMessage;
    private View linkOptions;
    private View buttonResendLink;
    private View buttonBack;
    private View buttonContinue;
    private View accountTypes;
    private View reLoginOptions;
    private View progressView;
    private View informationContainer;
    private TextView informationView;

    /**
     * After the registration request: the activation link was sent to the given address.
     */
    public static Intent intent(Context context, String email) {
        // EXTRA_ACTIVATED is not set here, so getBooleanExtra falls back to false and onCreate
        // takes the link-sent branch.
        return new Intent(context, AccountActivationActivity.class)
                .putExtra(EXTRA_EMAIL, email);
    }

    /**
     * From the activation link. The password is the one kept from the registration on this device,
     * empty when there is none.
     */
    public static Intent intent(Context context, String accountNumber, String email, String password) {
        return new Intent(context, AccountActivationActivity.class)
                .putExtra(EXTRA_ACTIVATED, true)
                .putExtra(EXTRA_ACCOUNT_NUMBER, accountNumber)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_PASSWORD, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_account_activation);

        // The presenter gets its services before injectViews adds the click listeners that call
        // into it.
        registrationFinishPresenter.init(wsClient, loginManager, syncProcessor, notificator);
        injectViews();

        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        // Only the four-argument factory sets this flag. Any other launch shows the link-sent
        // state.
        if (getIntent().getBooleanExtra(EXTRA_ACTIVATED, false)) {
            showActivated(getIntent().getStringExtra(EXTRA_ACCOUNT_NUMBER), email, getIntent().getStringExtra(EXTRA_PASSWORD));
        } else {
            showMessage(getString(R.string.account_activation_link_sent, email));
            showSubMessage(getString(R.string.account_activation_sub_message));
            setLinkOptionsVisible(true);
            setResendLinkButtonVisible(true);
            setBackButtonVisible(true);
            // Once the link has been opened elsewhere, the new account can sign in from here.
            setContinueButtonVisible(true);
        }
    }

    private void injectViews() {
        // The title is the same in both states. The action bar is the toolbar held inside
        // EchoToolbar.
        EchoToolbar echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.new_business_account));
        setSupportActionBar(echoToolbar.getToolbar());

        textMessage = (TextView) findViewById(R.id.text_message);
        textSubMessage = (TextView) findViewById(R.id.text_sub_message);
        linkOptions = findViewById(R.id.link_options);
        buttonResendLink = findViewById(R.id.button_resend_link);
        buttonBack = findViewById(R.id.button_back);
        buttonContinue = findViewById(R.id.button_continue);
        accountTypes = findViewById(R.id.account_types);
        reLoginOptions = findViewById(R.id.relogin_options);
        progressView = findViewById(R.id.progress_view);
        informationContainer = findViewById(R.id.information_container);
        informationView = (TextView) findViewById(R.id.information);

        // Resend and continue are handled entirely by the presenter.
        buttonResendLink.setOnClickListener(v -> registrationFinishPresenter.onResendClicked());
        buttonBack.setOnClickListener(v -> onBackPressed());
        buttonContinue.setOnClickListener(v -> registrationFinishPresenter.onContinueClicked());
        // With a personal profile signed in, the user chooses which profile stays active.
        findViewById(R.id.button_business).setOnClickListener(v -> registrationFinishPresenter.loginBusinessAccount(false));
        findViewById(R.id.button_personal).setOnClickListener(v -> registrationFinishPresenter.loginBusinessAccount(true));
        // Re-login reuses the account number and e-mail of the launching intent. In the link-sent
        // state the account number extra is absent, so null is passed.
        findViewById(R.id.button_login).setOnClickListener(v -> showLoginScreen(getIntent().getStringExtra(EXTRA_ACCOUNT_NUMBER), getIntent().getStringExtra(EXTRA_EMAIL)));
    }

    private void showActivated(String accountNumber, String email, String password) {
        showMessage(getString(R.string.account_activated));
        // An empty or null password, or no kept registration data for this account number, means
        // only the re-login options are shown and the presenter gets no data. For example, an
        // intent whose password extra is empty makes StringUtils.isEmpty true and returns here.
        if (StringUtils.isEmpty(password) || !loginManager.hasRegistrationData(accountNumber)) {
            setReLoginOptionsVisible(true);
            return;
        }
        // The name and phone come from the kept registration data. The account number, e-mail and
        // password come from the link intent.
        registrationFinishPresenter.updateInfo(accountNumber, loginManager.getBusinessRegistrationDataName(), email,
                loginManager.getBusinessRegistrationDataPhone(), password, Profile.BUSINESS);
        // When a personal profile is already signed in, the sub-message and the two profile
        // buttons replace the continue button.
        if (loginManager.isLoggedInAs(Profile.PRIVATE)) {
            showSubMessage(getString(R.string.account_activated_choose_account));
            setAccountTypesButtonVisible(true);
        } else {
            setContinueButtonVisible(true);
        }
    }

    @Override
    public void showMessage(String message) {
        textMessage.setText(message);
    }

    @Override
    public void showSubMessage(String message) {
        textSubMessage.setText(message);
    }

    /**
     * Each visibility setter maps false to GONE rather than INVISIBLE, so a hidden group takes no
     * space in the layout.
     */
    @Override
    public void setLinkOptionsVisible(boolean visible) {
        linkOptions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setResendLinkButtonVisible(boolean visible) {
        buttonResendLink.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        buttonBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContinueButtonVisible(boolean visible) {
        buttonContinue.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAccountTypesButtonVisible(boolean visible) {
        accountTypes.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReLoginOptionsVisible(boolean visible) {
        reLoginOptions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The account is signed in, so the kept registration data is no longer needed. RESULT_OK also
     * closes the registration screen that opened this one.
     */
    @Override
    public void openPickupScreen() {
        loginManager.clearBusinessRegistrationData();
        // setResult has to come before finish for RESULT_OK to reach the caller.
        Utilities.hideKeyboard(this);
        startActivity(NavigationManager.getHomeIntent(this));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showLoginScreen(String accountNumber, String email) {
        // finish takes this screen off the back stack, so going back from login does not return to
        // the activation state.
        startActivity(AuthActivity.intent(this, false, true, accountNumber, email));
        finish();
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showError(BookingException e) {
        // The exception is turned into a UI message and the information panel is expanded. No code
        // in this class hides the panel again, so a later error only replaces its text.
        informationView.setText(new ExceptionRenderer().getUiMessage(e));
        AnimationUtilities.expand(informationContainer);
    }
}
