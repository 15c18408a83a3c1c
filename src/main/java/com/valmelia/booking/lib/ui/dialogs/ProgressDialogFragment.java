/*
 * Progress dialog that cannot be cancelled and shows either a given message or a default
 * please-wait text.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.valmelia.booking.lib.R;

public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "arg_message";

    /**
     * @deprecated use {@link #createProgressDialog()}
     */
    @Deprecated
    public ProgressDialogFragment() {
    }

    public static ProgressDialogFragment createProgressDialog() {
        return createProgressDialog(null);
    }

    public static ProgressDialogFragment createProgressDialog(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        // A null message is stored as a null value, which later falls back to the default text.
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // The fragment-level flag stops the back button from dismissing the fragment;
        // onCreateDialog sets the same rule on the dialog itself.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // The default is used when the key is missing or holds null, as it does after
        // createProgressDialog().
        progressDialog.setMessage(getArguments().getString(ARG_MESSAGE, getString(R.string.please_wait)));
        progressDialog.setCancelable(false);
        // Outside touches are also blocked, so the dialog only goes away when the fragment is
        // dismissed in code.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
