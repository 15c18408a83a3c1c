/*
 * Shows the booker form (name, phone with country code, passport, email) and acts as the
 * BookerEditorView for BookerEditorPresenter. onCreateView binds the views and hands the injected
 * properties provider and country helper to the presenter. onViewCreated then passes the passenger
 * from the arguments so the presenter can fill the fields. The save button and the Done action on
 * the mail field gather the four texts into presenter.complete. That call either reaches
 * complete(Passenger), which forwards the result to the host activity, or switches on per-field
 * error markers and shows a message. Tapping the phone container opens the country selector, and
 * its result comes back through onActivityResult to the presenter.
 */
package com.valmelia.booking.lib.ui.activities.booking.booker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.ui.activities.account.countrycode.CountryCodeSelectorActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.view.BorderBitmapTransformation;
import com.valmelia.booking.lib.ui.view.PhoneCodeView;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class BookerEditorFragment extends BaseFragment implements BookerEditorView {

    /**
     * Matched in onActivityResult to recognise the result of the country selector.
     */
    private static final int REQUEST_CODE_COUNTRY = 1;
    private static final String ARG_PASSENGER = "arg_passenger";

    private EditText nameView;
    private View icBookerName;
    private View icErrorBookerName;
    private EditText mailView;
    private View icBookerMail;
    private View icErrorBookerMail;
    private ViewGroup bookerPassportContainer;
    private EditText passportView;
    private View icBookerPassport;
    private View icErrorBookerPassport;
    private ViewGroup bookerPhoneContainer;
    private EditText phoneView;
    private PhoneCodeView countryCodeView;
    private Button saveBtn;
    private View icErrorBookerPhone;

    /**
     * The passenger is kept in the arguments rather than a field, so it survives recreation;
     * onViewCreated reads it back under ARG_PASSENGER.
     */
    public static BookerEditorFragment newInstance(Passenger passenger) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PASSENGER, passenger);
        BookerEditorFragment fragment = new BookerEditorFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Assigned by BookerEditorFragment$$PresentersBinder.bind; it is package-private so that
     * binder can write it.
     */
    @InjectPresenter
    BookerEditorPresenter presenter;

    /**
     * These must be set before onCreateView runs, because it passes both to presenter.init.
     */
    @Inject
    BookingPropertiesProvider propertiesProvider;
    @Inject
    CountryCodeHelper countryCodeHelper;

    private FieldManager nameFieldManager;
    private InputMethodManager inputMethodManager;
    private FieldManager mailFieldManager;
    private FieldManager passportFieldManager;
    private FieldManager phoneFieldManager;
    private ImageView countryIcon;
    private ViewGroup informationContainer;
    private TextView informationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for setPhoneFocused, which uses it to raise the keyboard on the phone field.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_booker_editor, container, false);
        injectViews(view);

        // init has to come before onViewCreated: the presenter's onViewCreated uses the country
        // helper to parse the phone and the properties provider for passport visibility.
        presenter.init(propertiesProvider, countryCodeHelper);

        return view;
    }

    private void injectViews(View view) {
        nameView = view.findViewById(R.id.booker_name);
        icBookerName = view.findViewById(R.id.ic_booker_name);
        icErrorBookerName = view.findViewById(R.id.ic_error_booker_name);

        mailView = view.findViewById(R.id.booker_mail);
        icBookerMail = view.findViewById(R.id.ic_booker_mail);
        icErrorBookerMail = view.findViewById(R.id.ic_error_booker_mail);

        bookerPassportContainer = view.findViewById(R.id.booker_passport_container);
        passportView = view.findViewById(R.id.booker_passport);
        icBookerPassport = view.findViewById(R.id.ic_booker_passport);
        icErrorBookerPassport = view.findViewById(R.id.ic_error_booker_passport);

        bookerPhoneContainer = view.findViewById(R.id.booker_phone_container);
        icErrorBookerPhone = view.findViewById(R.id.ic_error_booker_phone);
        countryIcon = view.findViewById(R.id.booking_country_icon);
        countryCodeView = view.findViewById(R.id.booker_country_code);
        phoneView = view.findViewById(R.id.booker_phone);
        saveBtn = view.findViewById(R.id.action_save);

        informationContainer = view.findViewById(R.id.information_container);
        informationView = view.findViewById(R.id.information);

        // Save clicks pass through the shared click transformers, and applyClickEnabled is given
        // the button itself, before the form is collected.
        RxView.clicks(saveBtn)
                .compose(Transformers.applySingleClick())
                .compose(Transformers.applyClickEnabled(saveBtn))
                .subscribe(v -> complete());

        // The whole phone container, not just the code view, opens the selector; the presenter
        // supplies the currently chosen code.
        RxView.clicks(bookerPhoneContainer)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> presenter.onCountryCodeClick());

        // Only IME_ACTION_DONE from the mail field submits the form; other editor actions are
        // filtered out.
        RxTextView.editorActionEvents(mailView)
                .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE)
                .compose(Transformers.applySingleClick())
                .subscribe(event -> complete());

        // Each FieldManager is created with an input, a flag and its icon views, and the phone one
        // also takes the country code view. The show…Error methods below only call setError on
        // these four managers.
        nameFieldManager = FieldManager.create(nameView, true, icBookerName, icErrorBookerName);
        phoneFieldManager = FieldManager.create(phoneView, true, countryIcon, icErrorBookerPhone, countryCodeView);
        passportFieldManager = FieldManager.create(passportView, true, icBookerPassport, icErrorBookerPassport);
        mailFieldManager = FieldManager.create(mailView, true, icBookerMail, icErrorBookerMail);
    }

    /**
     * The phone text is the local number only; the presenter adds the country code prefix before
     * validating.
     */
    private void complete() {
        presenter.complete(
                nameView.getText().toString(),
                phoneView.getText().toString(),
                passportView.getText().toString(),
                mailView.getText().toString());
    }

    @Override
    public void openCountryCodeSelector(CountryCode countryCode) {
        startActivityForResult(CountryCodeSelectorActivity.intent(getActivity(), countryCode), REQUEST_CODE_COUNTRY);
    }

    /**
     * The host must be a BookerEditorActivity, because the cast throws ClassCastException for any
     * other activity.
     */
    @Override
    public void complete(Passenger passenger) {
        ((BookerEditorActivity) getActivity()).complete(passenger);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the object the presenter stores and later edits in place.
        Passenger passenger = getArguments().getParcelable(ARG_PASSENGER);
        presenter.onViewCreated(passenger);
    }

    @Override
    public void showPassengerName(String name) {
        nameView.setText(name);
    }

    @Override
    public void showPassengerPhone(String phone) {
        phoneView.setText(phone);
    }

    @Override
    public void showPassengerCountryCode(CountryCode countryCode) {
        // A null code, such as when no phone was stored and nothing has been picked, leaves the
        // flag and code view as they were.
        if (countryCode != null) {
            Glide.with(countryIcon.getContext())
                    .load(countryCodeHelper.getFlagImageResource(countryCode))
                    .transform(new BorderBitmapTransformation(getContext(), ContextCompat.getColor(countryIcon.getContext(), R.color.country_flag_border)))
                    .into(countryIcon);
            countryCodeView.setCountryCode(countryCode);
        }
    }

    @Override
    public void showPassengerPassport(String passport) {
        passportView.setText(passport);
    }

    @Override
    public void showPassengerMail(String mail) {
        mailView.setText(mail);
    }

    @Override
    public void setPassportVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden passport row takes no space in the layout.
        bookerPassportContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorMessage(String message) {
        informationView.setText(message);
        // The text is set before the container expands, so the animation runs with its final
        // content.
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    public void showPhoneError(boolean enabled) {
        phoneFieldManager.setError(enabled);
    }

    @Override
    public void showMailError(boolean enabled) {
        mailFieldManager.setError(enabled);
    }

    @Override
    public void showNameError(boolean enabled) {
        nameFieldManager.setError(enabled);
    }

    @Override
    public void showPassportError(boolean enabled) {
        passportFieldManager.setError(enabled);
    }

    @Override
    public void setPhoneFocused() {
        phoneView.requestFocus();
        // The keyboard request follows requestFocus so it targets the field that now has focus.
        inputMethodManager.showSoftInput(phoneView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the country request only RESULT_OK forwards the picked code, read from "data"; a
        // cancelled pick leaves the presenter's code unchanged. Other request codes go to the
        // superclass.
        switch (requestCode) {
            case REQUEST_CODE_COUNTRY:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        presenter.onCountryCodeSelected((CountryCode) data.getParcelableExtra("data"));
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
