/*
 * A registration step that shows an account-number input. It hands the typed text to
 * AccountNumberCheckPresenter when the keyboard's Next action is pressed or makeAction is called.
 * Its arguments come from newInstance: the prefilled number, and whether the question label gets
 * an extra top margin. As the presenter's view it reacts only to showInfo, by replacing the
 * field's text; the check result reaches the presenter's listeners and is not handled here.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.utils.Utilities;

public class AccountNumberFragment extends BaseRegistrationFragment implements AccountNumberCheckView {

    private static final String ARG_ACCOUNT_NUMBER = "account_number";
    private static final String ARG_WITH_TOP_MARGIN = "with_top_margin";

    @InjectPresenter(tag = AccountNumberCheckPresenter.TAG, type = PresenterType.WEAK)
    AccountNumberCheckPresenter accountNumberCheckPresenter;

    private EditText editTextAccountNumber;
    private TextView textQuestion;

    /**
     * Use this factory rather than the constructor, because onViewCreated reads both arguments
     * from getArguments().
     */
    public static AccountNumberFragment newInstance(String accountNumber, boolean withTopMargin) {
        AccountNumberFragment fragment = new AccountNumberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT_NUMBER, accountNumber);
        args.putBoolean(ARG_WITH_TOP_MARGIN, withTopMargin);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_account_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        textQuestion = (TextView) view.findViewById(R.id.text_question);

        // Replaces the label's layout params with full-width, wrap-content ones that carry only a
        // top margin. The dimension is cast to int, so for example 24.6 px becomes 24.
        if (getArguments().getBoolean(ARG_WITH_TOP_MARGIN, false)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) getResources().getDimension(R.dimen.dimen_registration_input_top_margin), 0, 0);
            textQuestion.setLayoutParams(params);
        }

        editTextAccountNumber = (EditText) view.findViewById(R.id.edit_account_number);
        editTextAccountNumber.setText(getArguments().getString(ARG_ACCOUNT_NUMBER));
        editTextAccountNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        Utilities.placeCursorAtEnd(editTextAccountNumber);
        // The listener returns true for every action, so the keyboard never handles an editor
        // action itself; only Next triggers the check.
        editTextAccountNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                makeAction();
            }
            return true;
        });
    }

    @Override
    public void onAccountNumberChecked(String accountNumber, String accountName) {}

    public String getAccountNumber() {
        // Returns null before onViewCreated has found the field, so callers must allow for that.
        return editTextAccountNumber != null ? String.valueOf(editTextAccountNumber.getText()) : null;
    }

    @Override
    public void makeAction() {
        // Sends the raw text unchecked; the presenter decides whether it is empty.
        accountNumberCheckPresenter.checkAccountNumber(editTextAccountNumber.getText().toString());
    }

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        editTextAccountNumber.setText(accountNumber);
    }

}
