/*
 * Shows the screen where the user enters a confirmation code or password, and passes that input to
 * ConfirmationCodePresenter. onViewCreated wires the field so that the keyboard's Done action
 * calls makeAction, which hands the typed text to confirmCode. The presenter answers through the
 * view methods below: it sets the prompt, switches password masking on or off, fills in a code
 * from an SMS, or reports success through onCodeChecked. showInfo from the registration info flow
 * gives the presenter the email that confirmCode later sends together with the code.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;
import com.valmelia.booking.lib.utils.Utilities;

public class ConfirmationCodeFragment extends BaseRegistrationFragment implements ConfirmationCodeView {

    public static final String BUSINESS = "business";

    @InjectPresenter(type = PresenterType.WEAK, tag = "RegistrationInfoPresent")
    RegistrationInfoPresenter registrationInfoPresenter;

    /**
     * The tag must match the binder and ConfirmationCodePresenter.TAG so that the injected
     * instance is the one the presenter field provides.
     */
    @InjectPresenter(type = PresenterType.WEAK, tag = "ConfirmationCodePresent")
    ConfirmationCodePresenter confirmationCodePresenter;

    private ImageButton hidePasswordButton;
    private EditText editPassword;
    private TextView textMessage;

    public static ConfirmationCodeFragment newInstance() {
        return new ConfirmationCodeFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_confirmation_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hidePasswordButton = (ImageButton) view.findViewById(R.id.button_hide_password);
        editPassword = (EditText) view.findViewById(R.id.edit_confirmation_code);
        // This text view shows the prompt that the presenter's init selects and sends through
        // showMessage.
        textMessage = (TextView) view.findViewById(R.id.text_question);

        // Forcing IME_ACTION_DONE gives the keyboard a Done key, and the filter below lets only
        // that action id through, so other editor actions never submit.
        editPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

        RxTextView.editorActionEvents(editPassword)
                .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE)
                .subscribe(event -> makeAction());

        Utilities.setVisibilityToggle(editPassword, hidePasswordButton);
    }

    @Override
    public void makeAction() {
        // The text is passed as it is, including an empty string; the presenter turns empty input
        // into a validation error before sending any request.
        confirmationCodePresenter.confirmCode(editPassword.getText().toString());
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        // Only the email is kept, because the presenter sends the email with the code; this screen
        // does not use the other account details.
        confirmationCodePresenter.updateData(email);
    }

    @Override
    public void unregisterSmsReceiver() {

    }


    @Override
    public void setHidePasswordButtonEnabled(boolean enabled) {
        // When enabled, the toggle is shown and the input is masked. When disabled, the button is
        // removed from the layout (GONE) and a null transformation shows the text in clear. The
        // presenter enables it only in password mode.
        hidePasswordButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        editPassword.setTransformationMethod(enabled ? PasswordTransformationMethod.getInstance() : null);
    }

    @Override
    public void setConfirmationCode(String code) {
        editPassword.setText(code);
        // Moves the cursor after the inserted code, so further typing appends to it rather than
        // inserting at the start.
        Utilities.placeCursorAtEnd(editPassword);
    }

    @Override
    public void showMessage(String message) {
        textMessage.setText(message);
    }

    @Override
    public void onCodeChecked(String code) {

    }
}
