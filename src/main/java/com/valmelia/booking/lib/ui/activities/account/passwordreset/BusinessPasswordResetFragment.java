/*
 * Collects a new password and runs the reset flow through BusinessPasswordResetPresenter. onCreate
 * gives the presenter the injected services plus the confirmation code, account number and login
 * from the arguments, so the presenter and the injected fields must already be set by then.
 * Tapping save and pressing Done on the keyboard both submit the typed text. The presenter then
 * calls back into the progress and navigation methods here. Choices made on the chooser screens
 * come back through onActivityResult, where each request code leads to its own presenter method.
 * Error and success callbacks are empty here.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.profile.browser.ProfileActivity;
import com.valmelia.booking.lib.ui.activities.profile.editor.ProfileEditorActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

public class BusinessPasswordResetFragment extends BaseFragment implements BusinessPasswordResetView, PasswordResetView {

    /**
     * The four request codes have distinct values, and each one maps to a separate branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_ACCOUNT_BUSINESS = 0;
    private static final int REQUEST_CODE_CHOOSE_ACCOUNT_PRIVATE = 1;
    private static final int REQUEST_CODE_CHOOSE_BUSINESS_ACCOUNT = 2;
    private static final int REQUEST_CODE_CHOOSE_PRIVATE_ACCOUNT = 3;
    /**
     * Same tag and WEAK type as the host activity's presenter field.
     */
    @InjectPresenter(type = PresenterType.WEAK, tag = "BusinessPasswordResetPresenter")
    BusinessPasswordResetPresenter presenter;
    @Inject
    WsClient wsClient;
    @Inject
    LoginManager loginManager;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator notificator;
    private EditText passwordEditText;
    private ImageButton passwordVisibilityToggle;
    private ProgressButton actionSave;

    public BusinessPasswordResetFragment() {
    }

    public static BusinessPasswordResetFragment newInstance(final Bundle args) {
        BusinessPasswordResetFragment fragment = new BusinessPasswordResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments set by newInstance. A fragment built with the bare constructor has
        // no arguments, so getArguments would return null and this call would throw.
        presenter.init(wsClient, loginManager, syncProcessor, notificator,
                getArguments().getString("confirmationCode"),
                getArguments().getString("accountNumber"),
                getArguments().getString("login"));
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_new_password, container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focuses the field and opens the keyboard as soon as the view exists, so the user can
        // type straight away.
        passwordEditText.requestFocus();
        Utilities.showKeyboard(getBaseActivity());
    }

    private void injectViews(View view) {
        passwordEditText = (EditText) view.findViewById(R.id.password);
        // The input type is plain text with the no-suggestions flag. Masking comes from the
        // transformation method, which the visibility toggle swaps.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisibilityToggle = (ImageButton) view.findViewById(R.id.button_hide_password);
        actionSave = (ProgressButton) view.findViewById(R.id.action_save);

        RxView.clicks(passwordVisibilityToggle)
                .subscribe(aVoid -> Utilities.togglePasswordVisibility(passwordEditText, passwordVisibilityToggle));
        // Save clicks and Done actions share one stream, so a single applySingleClick covers both.
        // The text is read when each submission arrives, not when the user typed it.
        Observable.merge(
                RxView.clicks(actionSave),
                RxTextView.editorActionEvents(passwordEditText).filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE))
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> presenter.onPasswordInputCompleted(passwordEditText.getText().toString()));
        // Save is enabled only while the text holds a non-whitespace character; for example "   "
        // keeps it disabled.
        RxTextView.afterTextChangeEvents(passwordEditText)
                .map(event -> StringUtils.isNotBlank(event.editable()))
                .subscribe(enabled -> actionSave.setEnabled(enabled));
    }

    @Override
    public void showProgress() {
        // FLAG_NOT_TOUCHABLE blocks every touch on the window while the request runs. Only
        // hideProgress clears it, so each showProgress needs a matching hideProgress or the screen
        // stays untouchable.
        actionSave.setState(ProgressButton.STATE_PROCESSING);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void hideProgress() {
        actionSave.setState(ProgressButton.STATE_NORMAL);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    @Override
    public void updateView(String email, String accountName, int userType) {
        // do nothing
    }

    @Override
    public void showError(final BookingException error) {
        // do nothing
    }

    @Override
    public void showPasswordResetSuccess(final int userType, final String email) {
        // do nothing
    }

    @Override
    public void openAccountChoosingScreen(String accountNumber, String email, boolean isPrivate) {
        // isPrivate changes only the request code; the chooser intent is the same. The code
        // decides whether the result reaches onResetPersonalAccountChosen or onAccountChosen.
        startActivityForResult(DeepLinkPasswordResetChooseAccountTypeActivity.intent(getActivity(), accountNumber, email), isPrivate ? REQUEST_CODE_CHOOSE_ACCOUNT_PRIVATE : REQUEST_CODE_CHOOSE_ACCOUNT_BUSINESS);
    }

    @Override
    public void openBusinessAccountChoosingScreen(String loggedInAccountNumber, String loggedInEmail, String requestingAccountNumber, String requestingEmail) {
        // The four-argument chooser intent carries both the logged-in and the requesting identity;
        // its result goes to onBusinessAccountChosen.
        startActivityForResult(DeepLinkPasswordResetChooseAccountActivity.intent(getActivity(), loggedInAccountNumber, loggedInEmail, requestingAccountNumber, requestingEmail), REQUEST_CODE_CHOOSE_BUSINESS_ACCOUNT);

    }

    @Override
    public void openPrivateAccountChoosingScreen(String loggedInEmail, String requestingEmail) {
        // The two-argument overload carries only the two emails; its result goes to
        // onPrivateAccountChosen.
        startActivityForResult(DeepLinkPasswordResetChooseAccountActivity.intent(getActivity(), loggedInEmail, requestingEmail), REQUEST_CODE_CHOOSE_PRIVATE_ACCOUNT);
    }

    @Override
    public void openPickupScreen() {
        // NEW_TASK together with CLEAR_TASK empties the task before home starts, so back cannot
        // return into this reset flow.
        startActivity(NavigationManager.getHomeIntent(getActivity(), true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void openEditProfileScreen() {
        startActivity(ProfileEditorActivity.intent(getActivity()));
    }

    @Override
    public void openLoginScreen(final boolean isPrivate, final String accountNumber, final String email) {
        startActivity(AuthActivity.intent(getActivity()));
    }

    @Override
    public void hideKeyboard() {
        Utilities.hideKeyboard(getActivity());
    }

    @Override
    public void openHamburgerMenu() {
        // Same cleared-task home intent as openPickupScreen.
        startActivity(NavigationManager.getHomeIntent(getActivity(), true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void openPasswordScreen() {
        startActivity(ProfileActivity.intent(getActivity(), true));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results count only with RESULT_OK; a cancelled chooser leaves the presenter untouched.
        // The type choosers return a Profile under "type", while the account choosers return a
        // boolean under "change", read as false when it is absent.
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_ACCOUNT_BUSINESS:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onAccountChosen((Profile) data.getSerializableExtra("type"));
                }
                break;
            case REQUEST_CODE_CHOOSE_ACCOUNT_PRIVATE:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onResetPersonalAccountChosen((Profile) data.getSerializableExtra("type"));
                }
                break;
            case REQUEST_CODE_CHOOSE_BUSINESS_ACCOUNT:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onBusinessAccountChosen(data.getBooleanExtra("change", false));
                }
                break;
            case REQUEST_CODE_CHOOSE_PRIVATE_ACCOUNT:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onPrivateAccountChosen(data.getBooleanExtra("change", false));
                }
                break;
            default:
                // Request codes not handled here go to the base implementation.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the host activity after its own back handling; it only forwards the press to the
     * presenter.
     */
    public void onBackPressed() {
        presenter.onBackPressed();
    }

}
