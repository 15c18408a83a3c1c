/*
 * Screen where a private user types a password for the email given to newInstance and logs in.
 * onViewCreated hands the injected LoginManager and that email to the presenter and links the hide
 * button to the password field. The keyboard's Done action then sends the typed text to the
 * presenter's onAction. On a successful login the presenter calls openPickupScreen, which starts
 * the home activity. The SMS and keyboard callbacks have empty bodies here.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.utils.Utilities;

public class PrivatePasswordConfirmFragment extends BaseRegistrationFragment implements PrivatePasswordConfirmView {

    @InjectPresenter(tag = "PasswordResetPresenter", type = PresenterType.WEAK)
    PrivatePasswordConfirmPresenter privatePasswordConfirmPresenter;

    /**
     * Filled by Guice field injection and passed to the presenter in onViewCreated, so it must be
     * set by then.
     */
    @Inject
    LoginManager loginManager;

    private EditText editPassword;

    /**
     * Bundle key shared by newInstance and onViewCreated.
     */
    private static final String ARG_EMAIL = "email";
    private ImageButton buttonHidePassword;

    public static PrivatePasswordConfirmFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);

        PrivatePasswordConfirmFragment privatePasswordConfirmFragment = new PrivatePasswordConfirmFragment();
        privatePasswordConfirmFragment.setArguments(args);

        return privatePasswordConfirmFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_confirm_password_private, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, with no savedInstanceState check. After recreation the
        // email is reset from the arguments, replacing any value given through
        // onPasswordResetSent.
        privatePasswordConfirmPresenter.init(loginManager);
        privatePasswordConfirmPresenter.setEmail(getArguments().getString(ARG_EMAIL));
        editPassword = (EditText) view.findViewById(R.id.edit_confirmation_code);
        buttonHidePassword = (ImageButton) view.findViewById(R.id.button_hide_password);

        Utilities.setVisibilityToggle(editPassword, buttonHidePassword);

        // Only the keyboard's Done action submits; the filter drops other editor actions.
        RxTextView.editorActionEvents(editPassword)
                .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE)
                .subscribe(event -> makeAction());
    }

    @Override
    public void makeAction() {
        // Reads the field at call time and passes it unchanged, so an empty field is sent as an
        // empty password.
        privatePasswordConfirmPresenter.onAction(editPassword.getText().toString());
    }

    @Override
    public void openPickupScreen() {
        startActivity(NavigationManager.getHomeIntent(getBaseActivity()));
    }

    @Override
    public void showKeyboard() {
        // do nothing
    }

    @Override
    public void setPassword(String password) {
        // Receives the code the presenter extracts from an SMS.
        editPassword.setText(password);
    }

    @Override
    public void requestSmsPermission() {
        // do nothing
    }

    @Override
    public void unregisterSmsReceiver() {
        // do nothing
    }

    @Override
    public void registerSmsReceiver() {
        // do nothing
    }
}
