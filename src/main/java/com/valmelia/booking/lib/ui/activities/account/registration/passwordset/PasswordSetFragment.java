/*
 * Registration screen where the user types a password. It inflates the layout, links a show/hide
 * toggle to the field, and passes the text to PasswordSetPresenter when the keyboard's Next action
 * fires or makeAction is invoked. The presenter answers through the PasswordSetView callbacks.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.passwordset;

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
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;
import com.valmelia.booking.lib.utils.Utilities;

public class PasswordSetFragment extends BaseRegistrationFragment implements PasswordSetView {

    public static final String BUSINESS = "business";
    /**
     * Both presenter fields are written by PasswordSetFragment$$PresentersBinder.bind, so they
     * must not be private, and their tags must equal the binder's.
     */
    @InjectPresenter(tag = "PasswordSetPresenter", type = PresenterType.WEAK)
    PasswordSetPresenter passwordSetPresenter;
    @InjectPresenter(tag = "RegistrationInfoPresent", type = PresenterType.WEAK)
    RegistrationInfoPresenter registrationInfoPresenter;
    private ImageButton hidePasswordIcon;
    private EditText editPassword;

    public static PasswordSetFragment newInstance() {
        PasswordSetFragment fragment = new PasswordSetFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_password_set, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hidePasswordIcon = (ImageButton) view.findViewById(R.id.button_hide_password);
        editPassword = (EditText) view.findViewById(R.id.edit_password);
        // Forces the keyboard to offer Next, so the filter below receives IME_ACTION_NEXT when the
        // user confirms.
        editPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        Utilities.setVisibilityToggle(editPassword, hidePasswordIcon);

        // Only Next actions submit the password; every other editor action is filtered out and
        // does nothing.
        RxTextView.editorActionEvents(editPassword)
                .filter(event -> event.actionId() == EditorInfo.IME_ACTION_NEXT)
                .subscribe(event -> makeAction());
    }

    @Override
    public void makeAction() {
        // Sends the raw text, including an empty string, to the presenter, which validates it and
        // reports back either passwordSet or showError.
        passwordSetPresenter.setPassword(editPassword.getText().toString());
    }

    @Override
    public void passwordSet(String password) {

    }
}
