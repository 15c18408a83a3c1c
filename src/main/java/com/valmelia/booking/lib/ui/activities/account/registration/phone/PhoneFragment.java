/*
 * Registration screen for a phone number with a selectable country code. onViewCreated passes the
 * CountryCodeHelper and the business flag to PhonePresenter, which sends back the prompt text,
 * flag and code through PhoneView callbacks. A tap on the click-catcher opens
 * CountryCodeSelectorActivity, and its result returns to the presenter through onActivityResult.
 * Next or makeAction sends the typed number to be checked, and showInfo hands a known phone number
 * to the presenter.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.activities.account.countrycode.CountryCodeSelectorActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;
import com.valmelia.booking.lib.ui.view.BorderBitmapTransformation;
import com.valmelia.booking.lib.ui.view.PhoneCodeView;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class PhoneFragment extends BaseRegistrationFragment implements PhoneView {

    public static final String ARG_BUSINESS = "business";
    /**
     * Request code for the country picker. onActivityResult routes only this value to the
     * presenter and passes every other code to the superclass.
     */
    private static final int REQUEST_CODE_COUNTRY = 0;
    /**
     * onViewCreated passes this helper to the presenter, which calls getDefault on it when no code
     * is set, so it has to be injected by then.
     */
    @Inject
    CountryCodeHelper countryCodeHelper;
    private TextView textQuestion;
    private EditText editPhone;
    private PhoneCodeView phoneCodeView;
    private ImageView phoneCodeIcon;
    private ViewGroup phoneContainer;
    private ViewGroup clickCatcher;
    @InjectPresenter(tag = "PhonePresenter", type = PresenterType.WEAK)
    PhonePresenter phonePresenter;
    @InjectPresenter(tag = "RegistrationInfoPresent", type = PresenterType.WEAK)
    RegistrationInfoPresenter registrationInfoPresenter;

    public PhoneFragment() {
    }

    /**
     * Use newInstance to create the fragment. onViewCreated reads ARG_BUSINESS from
     * getArguments(), which is null for a fragment made with the bare constructor.
     */
    public static PhoneFragment newInstance(boolean business) {
        PhoneFragment fragment = new PhoneFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_BUSINESS, business);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textQuestion = (TextView) view.findViewById(R.id.text_question);
        editPhone = (EditText) view.findViewById(R.id.edit_phone);
        phoneCodeView = (PhoneCodeView) view.findViewById(R.id.phone_code_view);
        phoneCodeIcon = (ImageView) view.findViewById(R.id.profile_country_icon);
        phoneContainer = (ViewGroup) view.findViewById(R.id.phone_container);
        clickCatcher = (ViewGroup) view.findViewById(R.id.click_catcher);

        // Returns true for every action, so all editor actions are consumed here, not just Next.
        editPhone.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                makeAction();
            }
            return true;
        });

        // The presenter keeps a country code it already holds and falls back to the helper's
        // default only when it has none.
        phonePresenter.onViewCreated(countryCodeHelper, getArguments().getBoolean(ARG_BUSINESS));

        editPhone.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Clicks pass through Transformers.applySingleClick before the presenter is asked to open
        // the selector with the current code.
        RxView.clicks(clickCatcher)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> phonePresenter.onCountryCodeClicked());
    }

    @Override
    public void makeAction() {
        phonePresenter.checkPhone(editPhone.getText().toString());
    }

    @Override
    public void onPhoneChecked(String phone) {

    }

    @Override
    public void showCountryCode(CountryCode code) {
        // A null code skips the flag and the code display, but the field is still focused and
        // re-laid out.
        if (code != null) {
            Glide.with(phoneCodeIcon.getContext())
                    .load(countryCodeHelper.getFlagImageResource(code))
                    .transform(new BorderBitmapTransformation(getContext(), ContextCompat.getColor(phoneCodeIcon.getContext(), R.color.country_flag_border)))
                    .into(phoneCodeIcon);
            phoneCodeView.setCountryCode(code);
        }
        editPhone.requestFocus();
        Utilities.layoutViewOverOther(phoneContainer, clickCatcher);
        // Skips the keyboard while the fragment is not marked as visible to the user.
        if (getUserVisibleHint()) {
            Utilities.showKeyboard(getBaseActivity());
        }
    }

    @Override
    public void openCountryCodeSelector(CountryCode code) {
        startActivityForResult(CountryCodeSelectorActivity.intent(getActivity(), code), REQUEST_CODE_COUNTRY);
    }

    @Override
    public void showEnterPhoneText(String text) {
        textQuestion.setText(text);
    }

    @Override
    public void showNationalNumber(String number) {
        editPhone.setText(number);
        Utilities.placeCursorAtEnd(editPhone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_COUNTRY:
                if (resultCode == Activity.RESULT_OK) {
                    // The selector must return RESULT_OK with the chosen CountryCode as a
                    // Parcelable extra named "data"; any other result leaves the code unchanged.
                    phonePresenter.onCountryCodeSelected((CountryCode) data.getParcelableExtra("data"));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        // After the base class shows the info, the phone number goes to the presenter, which
        // splits it into country code and national number; an empty phone changes nothing.
        super.showInfo(accountNumber, accountName, contactName, email, phone);
        phonePresenter.onPhoneSelected(phone);
    }
}
