/*
 * Shows the profile editor form and forwards user input to ProfileEditorPresenter, which calls
 * back through the ProfileEditorView methods to fill fields, flag errors and report progress or
 * completion. Views are looked up and click streams are set up in onCreateView, before
 * onViewCreated tells the presenter it may start pushing data. Country selection and password
 * change run in separate activities, and only the country result is read back here and handed to
 * the presenter. A saved profile is reported to the host activity, which must be
 * ProfileEditorActivity.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.countrycode.CountryCodeSelectorActivity;
import com.valmelia.booking.lib.ui.activities.profile.newpassword.NewPasswordActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.view.BorderBitmapTransformation;
import com.valmelia.booking.lib.ui.view.PhoneCodeView;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class ProfileEditorFragment extends BaseFragment implements ProfileEditorView {
    /**
     * Request codes tell onActivityResult which started activity is answering.
     */
    private static final int REQUEST_CODE_COUNTRY = 1;
    private static final int REQUEST_CODE_CHANGE_PASSWORD = 2;

    @Inject
    CountryCodeHelper countryCodeHelper;

    @Inject
    LoginManager loginManager;

    @InjectPresenter
    ProfileEditorPresenter presenter;

    private InputMethodManager inputMethodManager;

    private ViewGroup informationContainer;

    private TextView informationView;

    private TextView profileAccountName;

    private TextView profileMail;
    private EditText profileName;
    private View profileNameErrorIcon;
    private FieldManager profileNameFieldManager;
    private ViewGroup profileCountryCodeContainer;
    private ImageView profileCountryIcon;
    private PhoneCodeView profileCountryCode;
    private EditText profilePhone;
    private View profilePhoneErrorIcon;
    private FieldManager profilePhoneFieldManager;
    private View changePasswordView;
    private Button saveButton;

    public static ProfileEditorFragment newInstance() {
        return new ProfileEditorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the injected helpers are used right after super.onCreate, so they must
        // already be set at that point.
        presenter.init(loginManager, countryCodeHelper);
        // The input method service is fetched once here and reused by setPhoneFocused.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile_editor, container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only after onCreateView has bound every view field, so presenter callbacks
        // that touch the widgets find them set.
        presenter.onViewCreated();
        ApplicationLog.logEvent("booking_screen_view", new BundleBuilder().put("screen_name", "Edit_profile_screen").build());
    }

    @Override
    public void showError(BookingException e) {
    }

    private void injectViews(View view) {
        profileAccountName = (TextView) view.findViewById(R.id.profile_account);
        profileMail = (TextView) view.findViewById(R.id.profile_mail);
        profileName = (EditText) view.findViewById(R.id.profile_name);
        profileNameErrorIcon = view.findViewById(R.id.ic_error_profile_name);
        profileCountryCodeContainer = (ViewGroup) view.findViewById(R.id.profile_phone_container);
        profileCountryIcon = (ImageView) view.findViewById(R.id.profile_country_icon);
        profileCountryCode = (PhoneCodeView) view.findViewById(R.id.profile_country_code);
        profilePhoneErrorIcon = view.findViewById(R.id.ic_error_profile_phone);
        profilePhone = (EditText) view.findViewById(R.id.profile_phone);
        changePasswordView = view.findViewById(R.id.change_password);
        saveButton = (Button) view.findViewById(R.id.action_save);

        informationContainer = (ViewGroup) view.findViewById(R.id.information_container);
        informationView = (TextView) view.findViewById(R.id.information);

        // Each FieldManager pairs an input with its error icon so that showNameError and
        // showPhoneError can toggle error display; the phone field's manager also gets the flag
        // icon and the code view.
        profileNameFieldManager = FieldManager.create(profileName, true, null, profileNameErrorIcon);
        profilePhoneFieldManager = FieldManager.create(profilePhone, true, profileCountryIcon, profilePhoneErrorIcon, profileCountryCode);

        // Every click stream passes through Transformers.applySingleClick before reaching the
        // presenter.
        RxView.clicks(profileCountryCodeContainer)
            .compose(Transformers.applySingleClick())
            .subscribe(aVoid -> presenter.onCountryCodeClicked());

        RxView.clicks(changePasswordView)
            .compose(Transformers.applySingleClick())
            .subscribe(aVoid -> presenter.onChangePasswordClicked());

        // Name and phone are read as text at the moment of the click, so the presenter sees the
        // current edits, including empty strings.
        RxView.clicks(saveButton)
            .compose(Transformers.applySingleClick())
            .subscribe(aVoid -> presenter.onSaveClicked(
                profileName.getText().toString(),
                profilePhone.getText().toString()
            ));
    }

    @Override
    public void showProfileMail(String mail) {
        profileMail.setText(mail);
    }

    @Override
    public void setProfileMailEnabled(boolean enabled) {
        profileMail.setEnabled(enabled);
    }

    @Override
    public void showProfileAccountName(String accountName) {
        profileAccountName.setText(accountName);
    }

    @Override
    public void setProfileAccountNameEnabled(boolean enabled) {
        profileAccountName.setEnabled(enabled);
    }

    @Override
    public void setProfileAccountNameVisible(boolean visible) {
        // Hiding uses GONE, so the account name takes no layout space.
        profileAccountName.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProfileName(String name) {
        profileName.setText(name);
    }

    @Override
    public void showProfileCountryCode(CountryCode countryCode) {
        // A null code is ignored, leaving the previous flag and code on screen; otherwise Glide
        // loads the code's flag drawable resource into the icon with a border in the
        // country_flag_border color.
        if (countryCode != null) {
            ((RequestBuilder) Glide.with(profileCountryIcon.getContext())
                .load(Integer.valueOf(countryCodeHelper.getFlagImageResource(countryCode)))
                .transform(new BorderBitmapTransformation(getContext(), ContextCompat.getColor(profileCountryIcon.getContext(), R.color.country_flag_border))))
                .into(profileCountryIcon);
            profileCountryCode.setCountryCode(countryCode);
        }
    }

    @Override
    public void showProfilePhone(String phone) {
        profilePhone.setText(phone);
    }

    @Override
    public void showCountryCodeSelector(CountryCode countryCode) {
        // The current code is passed to the selector, and its choice comes back through
        // onActivityResult under REQUEST_CODE_COUNTRY.
        startActivityForResult(
            CountryCodeSelectorActivity.intent(getContext(), countryCode),
            REQUEST_CODE_COUNTRY
        );
    }

    @Override
    public void showNewPasswordEditor() {
        startActivityForResult(
            NewPasswordActivity.intent(getContext()),
            REQUEST_CODE_CHANGE_PASSWORD
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_COUNTRY: {
                if (resultCode == Activity.RESULT_OK) {
                    // The selector returns the chosen code in the data extra; a cancelled
                    // selection, meaning any result other than RESULT_OK, changes nothing.
                    CountryCode countryCode = data.getParcelableExtra("data");
                    presenter.onCountrySelected(countryCode);
                }
            } break;

            // Other codes, including REQUEST_CODE_CHANGE_PASSWORD, go to the base class without
            // being handled here.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            } break;
        }
    }

    @Override
    public void showProgress() {
        // Progress is a dialog fragment, and hideProgress dismisses it by its class rather than by
        // instance.
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void showErrorMessage(String message) {
        // The text is set before the container expands so the animation reveals the new message;
        // hideError collapses the same container.
        informationView.setText(message);
        AnimationUtilities.expand(informationContainer);
    }

    /**
     * This casts the host activity, so the fragment works only inside ProfileEditorActivity, which
     * then sets RESULT_OK and finishes.
     */
    @Override
    public void profileUpdated() {
        ((ProfileEditorActivity) getActivity()).profileUpdated();
    }

    @Override
    public void hideError() {
        AnimationUtilities.collapse(informationContainer);
    }

    @Override
    public void setPhoneFocused() {
        // Focus is requested first so the soft keyboard opens for the phone field; SHOW_IMPLICIT
        // marks the request as not made explicitly by the user.
        profilePhone.requestFocus();
        inputMethodManager.showSoftInput(profilePhone, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void showNameError(boolean isError) {
        profileNameFieldManager.setError(isError);
    }

    @Override
    public void showPhoneError(boolean isError) {
        profilePhoneFieldManager.setError(isError);
    }
}
