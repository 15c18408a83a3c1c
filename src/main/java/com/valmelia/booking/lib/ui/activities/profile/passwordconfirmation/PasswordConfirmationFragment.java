/*
 * Shows a password field for re-entering the current account's password and passes the input to
 * PasswordConfirmationPresenter, which answers through the PasswordConfirmationView methods.
 * Tapping done or pressing the keyboard's done action submits the text, and the reset link asks
 * the presenter to pick a reset path. Business accounts go through PasswordResetPresenter, which
 * receives the account data before PasswordResetConfirmActivity starts; other accounts open
 * PrivatePasswordResetActivity with the email. Success and full-screen errors go up to the hosting
 * PasswordConfirmationActivity, while warnings appear inline in an expanding information box.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthFragment;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetConfirmActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetPresenter;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetView;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PrivatePasswordResetActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import rx.Observable;

public class PasswordConfirmationFragment extends BaseFragment implements PasswordConfirmationView, PasswordResetView {

    public static PasswordConfirmationFragment newInstance() {
        PasswordConfirmationFragment fragment = new PasswordConfirmationFragment();
        return fragment;
    }

    /**
     * Both presenters are WEAK and looked up by tag; the presenters binder assigns these two
     * fields.
     */
    @InjectPresenter(tag = PasswordConfirmationPresenter.TAG, type = PresenterType.WEAK)
    PasswordConfirmationPresenter presenter;

    @InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.WEAK)
    PasswordResetPresenter passwordResetPresenter;

    @Inject
    LoginManager loginManager;
    @Inject
    WsClient wsClient;

    private View doneView;
    private View resetPasswordView;
    private EditText passwordEditText;
    private ImageButton passwordVisibilityToggle;

    private ViewGroup informationContainer;
    private TextView informationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenters need their dependencies before any click handler can reach them. init
        // runs on every creation, including after a restore, so a reused presenter gets the
        // current instances.
        presenter.init(loginManager, wsClient);
        passwordResetPresenter.init(wsClient);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_password_confirmation, container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordEditText.requestFocus();
    }

    private void injectViews(View view) {
        passwordEditText = view.findViewById(R.id.password);
        // Plain text input with keyboard suggestions off, then masked by the transformation
        // method; the visibility toggle wired below switches the masking.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        passwordVisibilityToggle = view.findViewById(R.id.button_hide_password);

        resetPasswordView = view.findViewById(R.id.action_reset_password);

        doneView = view.findViewById(R.id.action_done);

        informationContainer = view.findViewById(R.id.information_container);
        informationView = view.findViewById(R.id.information);

        // Both triggers feed one stream, so a tap and the keyboard's done action submit the same
        // way. Only IME_ACTION_DONE passes the filter; other editor actions are dropped. The
        // password text is read when the event arrives, not earlier.
        Observable.merge(
                RxView.clicks(doneView),
                RxTextView.editorActionEvents(passwordEditText).filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE))
                .compose(Transformers.applySingleClick())
                .subscribe(o -> presenter.onPasswordInputCompleted(passwordEditText.getText().toString()));

        // The reset link goes through the same single-click transformer as the submit stream.
        RxView.clicks(resetPasswordView)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> presenter.onResetPasswordClicked());

        Utilities.setVisibilityToggle(passwordEditText, passwordVisibilityToggle);
    }

    @Override
    public void onCorrectPassword() {
        // The cast assumes the host is PasswordConfirmationActivity, which then sets RESULT_OK and
        // finishes.
        PasswordConfirmationActivity activity = ((PasswordConfirmationActivity) getActivity());
        activity.onCorrectPassword();
    }

    @Override
    public void showWarning(String warning) {
        // New text replaces any earlier warning before the box is expanded.
        informationView.setText(warning);
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    public void openPasswordResetConfirm(String email, String accountNumber) {
        // The account data goes into the reset presenter, not the intent, because
        // PasswordResetConfirmActivity.intent takes only a context. The user type is fixed to
        // USER_BUSINESS because the presenter calls this only for business accounts.
        passwordResetPresenter.setData(email, accountNumber, AuthFragment.USER_BUSINESS);
        startActivity(PasswordResetConfirmActivity.intent(getActivity()));
    }

    @Override
    public void showError(BookingException e) {
        // getActivity returns null while the fragment is detached. A reply arriving at that moment
        // is dropped here and not shown.
        PasswordConfirmationActivity activity = (PasswordConfirmationActivity) getActivity();
        if (activity != null) {
            activity.showError(e);
        }
    }

    @Override
    public void showProgress() {
        // The progress dialog is removed by class in hideProgress, so each showProgress is paired
        // with one hideProgress from the presenter.
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void openLoginScreen(boolean business, String accountNumber, String email) {

    }

    @Override
    public void showPasswordResetSuccess(int userType, String email) {

    }

    @Override
    public void updateView(String email, String accountName, int userType) {

    }

    @Override
    public void openPrivatePasswordReset(String email) {
        // Private accounts get the email passed in the intent, unlike the business path, which
        // goes through the presenter.
        startActivity(PrivatePasswordResetActivity.intent(getContext(), email));
    }
}
