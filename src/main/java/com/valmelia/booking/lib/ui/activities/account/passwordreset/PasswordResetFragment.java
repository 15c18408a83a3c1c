/*
 * Screen for requesting a password reset. newInstance packs the email, account number and user
 * type into the arguments, and on first creation onViewCreated hands them to the presenter and
 * asks it to render. The presenter answers with updateView, which fills the email field and, for
 * business users, the account name. Tapping the reset button sends the typed email to
 * sendRecoveryButtonClicked. The success, error, progress and login-navigation callbacks the
 * presenter issues have empty bodies here.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthFragment;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.utils.Utilities;

public class PasswordResetFragment extends BaseFragment implements PasswordResetView {
    /**
     * Bundle keys that newInstance writes and onViewCreated reads back; both sides use these
     * constants.
     */
    public static final String ARG_EMAIL = "email";
    public static final String ARG_ACCOUNT_NUMBER = "account_number";
    public static final String ARG_USER_TYPE = "user_type";

    /**
     * Assigned by the generated PasswordResetFragment$$PresentersBinder, whose field descriptor
     * uses this same tag and WEAK type.
     */
    @InjectPresenter(tag = PasswordResetPresenter.TAG, type = PresenterType.WEAK)
    PasswordResetPresenter passwordResetPresenter;

    Button buttonRecoverPassword;
    EditText editEmail;
    TextView textAccountName;

    public static PasswordResetFragment newInstance(String email, String accountNumber, int userType) {
        PasswordResetFragment passwordResetFragment = new PasswordResetFragment();

        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_ACCOUNT_NUMBER, accountNumber);
        args.putInt(ARG_USER_TYPE, userType);
        passwordResetFragment.setArguments(args);

        return passwordResetFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonRecoverPassword = (Button) view.findViewById(R.id.button_reset_password);
        editEmail = (EditText) view.findViewById(R.id.edit_email);
        textAccountName = (TextView) view.findViewById(R.id.text_account_name);

        buttonRecoverPassword.setOnClickListener(v -> resetPassword());

        // This works only if the fragment was built by newInstance, since otherwise getArguments()
        // is null. Data must reach the presenter before onViewCreated asks it to render. On
        // recreation the presenter keeps its own state, so this runs only once.
        if (savedInstanceState == null) {
            passwordResetPresenter.setData(getArguments().getString(ARG_EMAIL),
                    getArguments().getString(ARG_ACCOUNT_NUMBER),
                    getArguments().getInt(ARG_USER_TYPE));
            passwordResetPresenter.onViewCreated();
        }
    }

    private void resetPassword() {
        // Sends the field's raw text. The presenter validates it and replaces its stored email
        // only when it passes.
        passwordResetPresenter.sendRecoveryButtonClicked(editEmail.getText().toString());
    }

    @Override
    public void updateView(String email, String accountName, int userType) {
        // The account name is set only for business users with a non-null name. A private user
        // type, or a business user with a null name, leaves the text view as the layout defined
        // it.
        if (userType == AuthFragment.USER_BUSINESS && accountName != null) {
            textAccountName.setText(accountName);
        }
        editEmail.setText(email);
        // Moves the cursor after the prefilled email so that typing continues from its end.
        Utilities.placeCursorAtEnd(editEmail);
    }


    @Override
    public void openLoginScreen(boolean business, String accountNumber, String email) {
        // do nothing
    }

    @Override
    public void showPasswordResetSuccess(int userType, String email) {
        // do nothing
    }

    @Override
    public void showError(BookingException e) {
        // do nothing
    }

    @Override
    public void showProgress() {
        // do nothing
    }

    @Override
    public void hideProgress() {
        // do nothing
    }
}
