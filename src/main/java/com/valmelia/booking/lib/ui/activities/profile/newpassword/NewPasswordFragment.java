/*
 * Shows one password field with a visibility toggle, a save action and an information area, and
 * hands the entered password to NewPasswordPresenter. The presenter receives the LoginManager in
 * onCreate, before any input can reach it. Taps on save and the keyboard's Done action are merged,
 * passed through a single-click transformer and sent as the field's text. The presenter answers
 * through the NewPasswordView methods: errors put a message in the information container and
 * expand it, progress is a dialog, and success is passed on to the hosting NewPasswordActivity.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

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
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;

public class NewPasswordFragment extends BaseFragment implements NewPasswordView {

    @InjectPresenter
    NewPasswordPresenter presenter;

    @Inject
    LoginManager loginManager;

    private ViewGroup informationContainer;
    private TextView informationView;
    private EditText passwordEditText;
    private ImageButton passwordVisibilityToggle;
    private View actionSave;

    public static NewPasswordFragment newInstance() {
        return new NewPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter holds no login manager until this call and onPasswordInputCompleted
        // dereferences it, so this has to happen before any input is forwarded.
        presenter.init(loginManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_new_password, container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordEditText.requestFocus();
    }

    private void injectViews(View view) {
        passwordEditText = (EditText) view.findViewById(R.id.password);
        // NO_SUGGESTIONS keeps the keyboard from offering or learning the typed text; the
        // transformation method then masks the characters, and its presence is what
        // togglePasswordVisibility reads as hidden.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisibilityToggle = (ImageButton) view.findViewById(R.id.button_hide_password);
        actionSave = view.findViewById(R.id.action_save);
        informationContainer = (ViewGroup) view.findViewById(R.id.information_container);
        informationView = (TextView) view.findViewById(R.id.information);

        RxView.clicks(passwordVisibilityToggle)
                .subscribe(aVoid -> togglePasswordVisibility(passwordEditText, passwordVisibilityToggle));

        // Either a save tap or the Done key submits; the filter is needed because
        // editorActionEvents reports every editor action, not only Done.
        Observable.merge(
                RxView.clicks(actionSave),
                RxTextView.editorActionEvents(passwordEditText)
                        .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE))
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> presenter.onPasswordInputCompleted(passwordEditText.getText().toString()));

        // Save is enabled only while the text has a non-whitespace character, so "   " leaves it
        // disabled; the Done key path is not gated by this.
        RxTextView.afterTextChangeEvents(passwordEditText)
                .map(event -> StringUtils.isNotBlank(event.editable()))
                .subscribe(passwordIsNotEmpty -> actionSave.setEnabled(passwordIsNotEmpty));
    }

    private void togglePasswordVisibility(EditText passwordEditText, ImageButton passwordVisibilityToggle) {
        // A non-null transformation method means the text is masked. For example, when masked, the
        // method is cleared so the text shows and the toggle becomes activated; on the next tap
        // the mask returns and activated goes false.
        boolean isHidden = passwordEditText.getTransformationMethod() != null;
        passwordEditText.setTransformationMethod(isHidden ? null : PasswordTransformationMethod.getInstance());
        // Swapping the transformation method redraws the text, so the cursor is put back at the
        // end so that typing continues after the last character.
        Utilities.placeCursorAtEnd(passwordEditText);
        passwordVisibilityToggle.setActivated(isHidden);
    }

    @Override
    public void onPasswordChanged() {
        ((NewPasswordActivity) getActivity()).onPasswordChanged();
    }

    @Override
    public void showPasswordLengthError() {
        informationView.setText(R.string.password_wrong_format_error);
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    public void showPasswordTheSameError() {
        informationView.setText(R.string.password_the_same_error);
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    public void showError(BookingException e) {
        // ExceptionRenderer turns the exception into the displayed text, both for validation
        // failures and for wrapped request errors.
        informationView.setText(new ExceptionRenderer().getUiMessage(e));
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    public void showProgress() {
        // Paired with hideProgress, which dismisses the dialog by its class.
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }
}
