/*
 * Shows the contact-name step of registration in a layout with a single name field. Pressing the
 * keyboard's Next action sends the typed text to ContactNamePresenter.checkName. The presenter
 * answers through ContactNameView. showInfo fills the field from account data and also hands all
 * five values to the base registration fragment.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.contactname;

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

public class ContactNameFragment extends BaseRegistrationFragment implements ContactNameView {
	
	private EditText editTextName;
	
	@InjectPresenter(tag = ContactNamePresenter.TAG, type = PresenterType.WEAK)
	ContactNamePresenter contactNamePresenter;
	
	public static ContactNameFragment newInstance() {
		return new ContactNameFragment();
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		editTextName = (EditText)view.findViewById(R.id.edit_name);
		// Returns true for every action, not only Next, so the field consumes all IME actions and
		// the default handling, such as moving focus, does not run.
		editTextName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                makeAction();
            }
            return true;
        });
		// Makes Next the keyboard action, so the listener above receives IME_ACTION_NEXT when the
		// user confirms.
		editTextName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    @Override
	public void makeAction() {
		// Reads the field's current text, which is an empty string when nothing was typed, and
		// leaves all validation to the presenter.
		contactNamePresenter.checkName(editTextName.getText().toString());
	}

	@Override
	public void onNameChecked(String name) {
	}

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        super.showInfo(accountNumber, accountName, contactName, email, phone);

        editTextName.setText(contactName);
    }
}
