/*
 * Shows a message with a positive and a negative button whose labels come from the buttons mode,
 * Yes/No or OK/Cancel. Only the positive button reports back: it looks up a ConfirmDialogListener
 * owner through DialogShower and passes the dialog id that was stored in the arguments.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.dialogs.internal.DialogBuilder;

public class ConfirmDialogFragment extends DialogFragment {

	public static final int OK_CANCEL_MODE = 1;
	public static final int YES_NO_MODE = 2;

	private static final String ARG_MESSAGE = "arg_msg";
	private static final String ARG_BUTTONS = "arg_buttons_mode";
	private static final String ARG_DIALOG_ID = "arg_dialog_id";

	public interface ConfirmDialogListener {
		/**
		 * Receives the id given to createDialog, letting one owner tell apart several confirm
		 * dialogs.
		 */
		void onClickOk(int id);
	}

	public static ConfirmDialogFragment createDialog(String message, int buttonsMode, int dialogId) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_BUTTONS, buttonsMode);
		args.putInt(ARG_DIALOG_ID, dialogId);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static ConfirmDialogFragment createDialog(String message, int buttonsMode) {
		// Uses id 0, so owners that show more than one such dialog should pass distinct ids.
		return createDialog(message, buttonsMode, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString(ARG_MESSAGE);
		int buttonsMode = getArguments().getInt(ARG_BUTTONS);
		final int dialogId = getArguments().getInt(ARG_DIALOG_ID);

		return DialogBuilder.DialogBuilderFactory.create(getActivity()).setMessage(message)
				.setPositiveButton(getPositiveButtonLabel(buttonsMode), (dialog, which) -> {
                    ConfirmDialogListener dialogOwner = DialogShower.getDialogOwner(ConfirmDialogListener.class, ConfirmDialogFragment.this);
                    if (dialogOwner != null) {
                        dialogOwner.onClickOk(dialogId);
                    }
                }).setNegativeButton(getNegativeButtonLabel(buttonsMode),null)
				.create();
	}

	/**
	 * An unknown mode is not rejected by createDialog; it only throws IllegalArgumentException
	 * when the dialog is created.
	 */
	private int getPositiveButtonLabel(int buttonsMode) {
		switch (buttonsMode) {
		case YES_NO_MODE:
			return R.string.yes;
		case OK_CANCEL_MODE:
			return R.string.ok;
		default:
			throw new IllegalArgumentException();
		}
	}

	private int getNegativeButtonLabel(int buttonsMode) {
		switch (buttonsMode) {
		case YES_NO_MODE:
			return R.string.no;
		case OK_CANCEL_MODE:
			return R.string.cancel;
		default:
			throw new IllegalArgumentException();
		}
	}

}
