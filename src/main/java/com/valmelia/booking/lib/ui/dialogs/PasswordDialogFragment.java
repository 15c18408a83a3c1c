/*
 * Dialog that asks for a password in a masked text field. OK passes the entered text to the owner
 * found through DialogShower and then dismisses, while Cancel just closes it.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.dialogs.internal.DialogBuilder;

public class PasswordDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated without a parent because the dialog builder takes it as its
        // content.
        View view = inflater.inflate(R.layout.d_with_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        // The password variation together with the transformation method masks each typed
        // character.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // When the field gains focus, the window asks for the soft keyboard to stay
                // visible, so it opens without an extra tap.
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        return DialogBuilder.DialogBuilderFactory.create(getActivity())
                .setTitle(R.string.details_enter_password)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String passwordString = editText.getText().toString();
                    // If no owner implements OnPasswordEnterListener, the password is dropped and
                    // the dialog is still dismissed.
                    OnPasswordEnterListener dialogOwner = DialogShower.getDialogOwner(OnPasswordEnterListener.class, PasswordDialogFragment.this);
                    if(dialogOwner != null) {
                        dialogOwner.onEnterPassword(passwordString);
                    }
                    PasswordDialogFragment.this.dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface OnPasswordEnterListener {
        void onEnterPassword(String passwordString);
    }
}
