/*
 * Shows one login page, set by its arguments to personal or business, with account number, e-mail
 * and password fields. Pressing login, or Done on the password field, hands the field texts to
 * AuthPresenter. The presenter then calls back through the AuthView methods here to show progress,
 * field errors, inline or modal errors, or success. Every text change goes to the host activity
 * through OnInputChangedListener, and the activity writes it into the other page through
 * changeInput. Dialogs and the final navigation are left to AuthActivity, so this fragment must be
 * hosted by it.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PrivatePasswordResetActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.Utilities;

public class AuthFragment extends BaseFragment implements AuthView {

    /**
     * newInstance writes these argument keys and onViewCreated reads them.
     */
    public static final String ARG_USER_TYPE_KEY = "user_type_key";
    public static final String ARG_POSITION = "position";
    private static final String ARG_ACCOUNT_NUMBER = "accountNumber";
    private static final String ARG_EMAIL = "email";

    /**
     * Field names passed between pages through onInputChanged and matched in changeInput.
     */
    public static final String ACCOUNT_NUMBER = "account_number";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";

    @Deprecated
    public static final int USER_PERSONAL =  Profile.PRIVATE.code();
    @Deprecated
    public static final int USER_BUSINESS =  Profile.BUSINESS.code();

    /**
     * Id given to the resend-link dialog button and checked in that dialog's callback.
     */
    private static final int RESEND_LINK = 1;

    private EditText accountNumberView;
    private EditText emailView;
    private EditText passwordView;

    private TextView rememberView;

    private ProgressButton loginButton;

    private int currentUserType;

    private FieldManager accountNumberFieldManager;
    private FieldManager emailFieldManager;
    private FieldManager passwordFieldManager;

    private ViewGroup warningContainer;
    private TextView warningView;

    private View dividerAccount;

    /**
     * Read only in onViewCreated; set from the activity through setFocusInPasswordView.
     */
    private boolean focusInPasswordView = false;

    private ExceptionRenderer exceptionRenderer = new ExceptionRenderer();

    OnInputChangedListener callback;

    /**
     * This page's pager index. It is sent with every input change so the activity can skip echoing
     * the change back to this page. It stays 0 when the fragment has no arguments.
     */
    int positionInAdapter;

    public static AuthFragment newInstance(int profileCode, int position, String accountNumber, String email) {
        AuthFragment fragment = new AuthFragment();
        Bundle args = new BundleBuilder()
                        .put(ARG_USER_TYPE_KEY, profileCode)
                        .put(ARG_POSITION, position)
                        .put(ARG_ACCOUNT_NUMBER, accountNumber)
                        .put(ARG_EMAIL, email)
                        .build();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The tag and type match the presenter binder, which creates the presenter and assigns this
     * field.
     */
    @InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.LOCAL)
    AuthPresenter authPresenter;
    @Inject
    LoginManager loginManager;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator notificator;
    @Inject
    WsClient wsClient;

    /**
     * Sends all three fields each time, not only the one that changed; the receiving page ignores
     * values it already holds.
     */
    public void copyInputs() {

        callback.onInputChanged(positionInAdapter, ACCOUNT_NUMBER, accountNumberView.getText().toString());
        callback.onInputChanged(positionInAdapter, EMAIL, emailView.getText().toString());
        callback.onInputChanged(positionInAdapter, PASSWORD, passwordView.getText().toString());
    }

    /**
     * Attached to all three fields in findViews. It also fires when changeInput sets text. For
     * example, typing "a" into the personal e-mail sends "a" to the business page. Its setText
     * fires this watcher there, which sends "a" back, and changeInput on the personal page finds
     * the text equal and stops.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            copyInputs();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must implement OnInputChangedListener. The callback is set before
        // findViews attaches the watchers that use it.
        callback = (OnInputChangedListener) getBaseActivity();
        findViews(view);

        // The presenter gets its collaborators before any click can reach login or the resend
        // action.
        authPresenter.init(
                loginManager, syncProcessor, notificator, wsClient);

        loginButton.setOnClickListener(v -> login());

        rememberView.setOnClickListener(v -> {
            authPresenter.onRemindPasswordClicked(emailView.getText().toString());
        });

        // Pressing Done on the password keyboard starts the same login as the button.
        RxTextView.editorActionEvents(passwordView)
                .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE)
                .subscribe(
                        next -> {
                            login();
                        });

        Bundle bundle = getArguments();
        // Without arguments the page falls back to the personal type and position 0.
        if (bundle != null) {
            currentUserType = bundle.getInt(ARG_USER_TYPE_KEY);
            positionInAdapter = bundle.getInt(ARG_POSITION);
        } else {
            currentUserType = USER_PERSONAL;
        }

        // Setting these prefilled texts fires the watcher, so the values are also copied to the
        // other page.
        accountNumberView.setText(getArguments().getString(ARG_ACCOUNT_NUMBER));
        emailView.setText(getArguments().getString(ARG_EMAIL));

        // From the user type, the presenter decides whether the account number row shows and which
        // password-reset screen opens.
        authPresenter.setUserType(currentUserType);

        // Focuses the password field and shows the keyboard, if the activity's tab listener set
        // the flag before this view was created.
        if (focusInPasswordView) {

            passwordView.requestFocus();
            Utilities.showKeyboard(getActivity());
        }
    }

    public void login() {

        // The account number is always passed; the presenter drops it for the personal type.
        authPresenter.login(
                currentUserType,
                emailView.getText().toString(),
                passwordView.getText().toString(),
                accountNumberView.getText().toString());
    }

    private void findViews(View view) {

        accountNumberView = (EditText) view.findViewById(R.id.et_account_no);
        emailView = (EditText) view.findViewById(R.id.et_email);
        passwordView = (EditText) view.findViewById(R.id.et_password);

        rememberView = (TextView) view.findViewById(R.id.tv_remember);

        loginButton = (ProgressButton) view.findViewById(R.id.login_button);

        // Each FieldManager is used here only to mark or clear its field's error from the
        // show*Error methods.
        accountNumberFieldManager = FieldManager.create(accountNumberView, true, null, null);
        emailFieldManager = FieldManager.create(emailView, true, null, null);
        passwordFieldManager = FieldManager.create(passwordView, true, null, null);

        accountNumberView.addTextChangedListener(textWatcher);
        emailView.addTextChangedListener(textWatcher);
        passwordView.addTextChangedListener(textWatcher);

        dividerAccount = view.findViewById(R.id.divider_account_number);

        warningContainer = (ViewGroup) view.findViewById(R.id.information_container);
        warningView = (TextView) warningContainer.findViewById(R.id.information);
    }

    @Override
    public void onStop() {
        super.onStop();
        Utilities.hideKeyboard(getBaseActivity());
    }

    @Override
    public void showProgress() {

        // Any earlier inline warning is collapsed when a new request starts.
        AnimationUtilities.collapse(warningContainer);
        loginButton.setState(ProgressButton.STATE_PROCESSING);
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the request runs.
        // hideProgress must clear it, or the screen stays unresponsive.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void hideProgress() {

        loginButton.setState(ProgressButton.STATE_NORMAL);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void showError(BookingException e) {

        // The message from ExceptionRenderer appears in the inline warning area, which the next
        // showProgress collapses.
        warningView.setText(exceptionRenderer.getUiMessage(e));

        AnimationUtilities.expand(warningContainer);
    }

    @Override
    public void loginSuccess() {
        Utilities.hideKeyboard(getBaseActivity());
        ((AuthActivity) getActivity()).loginSuccess();
    }

    @Override
    public void showNumberError(boolean error) {
        accountNumberFieldManager.setError(error);
    }

    @Override
    public void showEmailError(boolean error) {
        emailFieldManager.setError(error);
    }

    @Override
    public void showPasswordError(boolean error) {
        passwordFieldManager.setError(error);
    }

    @Override
    public void setAccountNumberVisible(boolean visible) {
        // The divider is hidden together with the account number field.
        accountNumberView.setVisibility(visible ? View.VISIBLE : View.GONE);
        dividerAccount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openBusinessPasswordReset(String email) {
        // The business reset screen also gets the account number currently in the field.
        startActivity(PasswordResetActivity.intent(
                getContext(),
                email,
                accountNumberView.getText().toString()));
    }

    @Override
    public void openPrivatePasswordReset(String email) {
        startActivity(PrivatePasswordResetActivity.intent(getContext(), email));
    }

    /**
     * Modal errors go to the host activity's showError, which shows them as a full-screen dialog.
     */
    @Override
    public void showModalError(BookingException e) {
        ((ProgressMvpView) getActivity()).showError(e);
    }

    @Override
    public void showAccountNotActivatedError(BookingException e) {
        // Shows a dialog with a resend-link button; pressing it asks the presenter to resend using
        // the current field values. Other button positions do nothing here.
        AuthActivity activity = (AuthActivity) getActivity();
        Utilities.hideKeyboard(activity);
        activity.showSolidWarning(FullScreenDialogFragment.newInstance(DialogOptions.create()
                                .setException(e).addButton(new ButtonItem(getString(R.string.resend_link), RESEND_LINK)),
                        buttonPosition -> {
                            if (buttonPosition == RESEND_LINK) {
                                authPresenter.onResendClick(
                                        accountNumberView.getText().toString(),
                                                emailView.getText().toString(),
                                                        passwordView.getText().toString());
                            }
                        }
                ));
    }

    public boolean onBackPressed() {
        return false;
    }

    public interface OnInputChangedListener {
        void onInputChanged(int adapterPosition, String fieldName, Object value);
    }

    /**
     * A page whose views are not created yet ignores the change. The equality check stops the echo
     * between the two pages' watchers, and keys that match no case are ignored.
     */
    public void changeInput(String key, Object value) {

        switch (key) {
            case PASSWORD:
                if (passwordView != null && !value.equals(passwordView.getText().toString()))
                    passwordView.setText((String) value);
                break;
            case ACCOUNT_NUMBER:
                if (accountNumberView != null && !value.equals(accountNumberView.getText().toString()))
                    accountNumberView.setText((String) value);
                break;
            case EMAIL:
                if (emailView != null && !value.equals(emailView.getText().toString()))
                    emailView.setText((String) value);
                break;
        }

    }

    /**
     * Only stores the flag, which is read when the view is next created.
     */
    public void setFocusInPasswordView(boolean focusInPasswordView) {
        this.focusInPasswordView = focusInPasswordView;
    }
}
