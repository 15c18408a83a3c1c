/*
 * Shows an email field for a password reminder and hands the work to
 * RemindPasswordViaSmsPresenter. onViewCreated passes the injected WsClient to the presenter,
 * finds the field and turns the keyboard's Done action into makeAction. makeAction sends the
 * field's current text to the presenter. The presenter talks back through the view interface, and
 * showEmail refills the field.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.utils.Utilities;

public class PrivatePasswordResetFragment extends BaseRegistrationFragment implements RemindPasswordViaSmsView {
    private static final String ARG_EMAIL = "email";

    /**
     * Filled by the presenter binder under this tag, so the tag and WEAK type must match the
     * binder's entry.
     */
    @InjectPresenter(type = PresenterType.WEAK, tag = "PasswordResetPresenter")
    RemindPasswordViaSmsPresenter remindPasswordViaSmsPresenter;

    private EditText editEmail;

    @Inject
    WsClient wsClient;

    public static PrivatePasswordResetFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        PrivatePasswordResetFragment fragment = new PrivatePasswordResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_reset_password_private, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Has to run before the first Done press, since remindPassword calls the client stored
        // here.
        remindPasswordViaSmsPresenter.init(wsClient);

        editEmail = (EditText) view.findViewById(R.id.edit_email);

        Utilities.placeCursorAtEnd(editEmail);
        // Only IME_ACTION_DONE triggers a reminder; every other editor action is filtered out.
        RxTextView.editorActionEvents(editEmail)
                .filter(textViewEditorActionEvent -> textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_DONE)
                .subscribe(event -> makeAction());

    }

    @Override
    public void makeAction() {
        // The text is read at press time and checked by the presenter, so bad input turns into an
        // error shown through the view.
        remindPasswordViaSmsPresenter.onActionMade(editEmail.getText().toString());
    }

    @Override
    public void remindSuccessful() {

    }

    @Override
    public void showKeyboard() {

    }

    @Override
    public void showEmail(String email) {
        editEmail.setText(email);
        // Moves the cursor after the new text so typing continues at the end.
        Utilities.placeCursorAtEnd(editEmail);
    }
}
