/*
 * Shows the email step of registration in a layout with one email field. When the keyboard's Next
 * action fires, the fragment passes the typed text to EmailPresenter.onEmailEntered. Results come
 * back through EmailView, and showInfo fills the field from account data.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.account.registration.BaseRegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;
import com.valmelia.booking.lib.utils.Utilities;

public class EmailFragment extends BaseRegistrationFragment implements EmailView {
	private EditText editEmail;

	@InjectPresenter(tag = EmailPresenter.TAG, type = PresenterType.WEAK)
	EmailPresenter emailPresenter;
	
	/**
	 * The tag is written as a literal rather than a constant, so it has to stay identical to the
	 * tag in the binder's registrationInfoPresenterBinder.
	 */
	@InjectPresenter(tag = "RegistrationInfoPresent", type = PresenterType.WEAK)
	RegistrationInfoPresenter registrationInfoPresenter;
	
	public static EmailFragment newInstance() {
		return new EmailFragment();
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        editEmail = (EditText)view.findViewById(R.id.edit_email);
		// Every IME action is reported as handled, though only Next triggers the submit.
		editEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                makeAction();
            }
            return true;
        });
		editEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    @Override
	public void makeAction() {
		// The presenter checks the format first and calls the server only for a valid address, so
		// malformed text is never sent.
		emailPresenter.onEmailEntered(editEmail.getText().toString());
	}

	@Override
	public void onEmailChecked(String email) {
	}

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        editEmail.setText(email);
        // Moves the cursor behind the prefilled address so the user can keep typing at its end.
        Utilities.placeCursorAtEnd(editEmail);
    }
}
