/*
 * Shows an account dialog whose title names a business or private profile and whose three buttons
 * cancel, open terms-and-privacy for a new account, or open sign-in. The business flag travels
 * through the fragment arguments set by create and is forwarded to both activity intents.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.TermsAndPrivacyActivity;

public class AddAccountDialogFragment extends DialogFragment {

    private static final String KEY_BUSINESS = "business";

    private static final String MODE = "mode";

    public static AddAccountDialogFragment create(boolean business) {
        AddAccountDialogFragment fragment = new AddAccountDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_BUSINESS, business);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the flag that create stored, so the fragment must be built through create for
        // getArguments to hold it.
        boolean business = getArguments().getBoolean(KEY_BUSINESS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.f_add_account, null);

        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button newAccount = (Button) view.findViewById(R.id.new_account);
        Button login = (Button) view.findViewById(R.id.login);

        cancel.setOnClickListener(v -> dismiss());
        // Neither the new-account nor the login handler dismisses the dialog; only cancel does, so
        // it stays open behind the started activity.
        newAccount.setOnClickListener(v -> startActivity(TermsAndPrivacyActivity.intent(getContext(), business)));
        login.setOnClickListener(v -> startActivity(AuthActivity.intent(getContext(), false, business)));

        // The profile label comes from resources, but the trailing " account" word is fixed text
        // appended to it.
        builder.setTitle((business ? getString(R.string.details_business_profile) : getString(R.string.details_private_profile)) + " account");
        builder.setView(view);
        return builder.create();
    }
}
