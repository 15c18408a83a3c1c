/*
 * Builds a titled alert from fragment arguments: a severity level picks the title, and the message
 * text comes either from a rendered exception or from a plain string. Button clicks are reported
 * to the owner that DialogShower finds as a DialogListener, along with the dialog id stored at
 * build time. The Builder and the deprecated create methods only fill the argument bundle, and
 * onCreateDialog reads it back each time the dialog is created. Custom button text suppresses the
 * default buttons.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.network.http.response.Warning;
import com.valmelia.booking.lib.ui.dialogs.internal.DialogBuilder;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;

public class AlertDialogFragment extends DialogFragment {

	/**
	 * Only these three levels are accepted; onCreateDialog throws IllegalArgumentException for any
	 * other stored level, including 0 when none was stored.
	 */
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int ERROR = 3;

	private static final String ARG_MESSAGE = "msg";
	private static final String ARG_ID = "id";
	private static final String ARG_LEVEL = "level";
	private static final String ARG_POS_BUTTON = "pos_button";
	private static final String ARG_NEG_BUTTON = "neg_button";
	private static final String ARG_EXCEPTION = "exception";
	private static final String ARG_CANCELABLE = "cancelable_arg";
	private static final String ARG_TRANSIENT = "transient_arg";

	/**
	 * The deprecated factories store no id, buttons or cancelable flag, so their dialogs get the
	 * default buttons and cannot be cancelled.
	 */
	@Deprecated
	public static AlertDialogFragment create(BookingException exception) {
		return create(ERROR, exception);
	}

	@Deprecated
	public static AlertDialogFragment create(int level, BookingException exception) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_EXCEPTION, exception);
		args.putInt(ARG_LEVEL, level);

		return create(args);
	}

	@Deprecated
	public static AlertDialogFragment create(String msg) {
		return create(INFO, msg);
	}

	@Deprecated
	public static AlertDialogFragment create(int level, String msg) {
		Bundle arg = new Bundle();
		arg.putString(ARG_MESSAGE, msg);
		arg.putInt(ARG_LEVEL, level);

		return create(arg);
	}

	@Deprecated
	private static AlertDialogFragment create(Bundle arg) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(arg);
		return fragment;
	}

	/**
	 * Returns a caller-owned bundle kept inside the arguments so it is restored with the fragment;
	 * null until setTransientArgument is called.
	 */
	public Bundle getTransientArgument() {
		return getArguments().getBundle(ARG_TRANSIENT);
	}

	public void setTransientArgument(Bundle bundle) {
		// Adds to the existing arguments bundle, so the fragment must already have arguments from
		// create or Builder.build.
		Bundle args = getArguments();
		args.putBundle(ARG_TRANSIENT, bundle);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogBuilder builder = DialogBuilder.DialogBuilderFactory.create(getActivity());

		Object storedException = getArguments().getSerializable(ARG_EXCEPTION);
		// A stored BookingException is used as is; any other stored Throwable, such as one passed
		// to Builder.exception, is wrapped in a new BookingException so ExceptionRenderer can
		// render it.
		BookingException exception = storedException == null || storedException instanceof BookingException
				? (BookingException) storedException : new BookingException((Throwable) storedException);

		int title = 0;

		int level = getArguments().getInt(ARG_LEVEL);
		switch (level) {
		case ERROR:
			title = R.string.alert_error_title;
			break;

		case WARN:
			title = R.string.alert_warn_title;
			break;
		case INFO:
			title = R.string.alert_info_title;
			break;
		default:
			throw new IllegalArgumentException();
		}

		String message = null;

		boolean showCallUs = false;
		// An exception takes precedence: when one is stored, the plain message argument is
		// ignored.
		if (exception != null) {
			message = new ExceptionRenderer().getUiMessage(exception);
			Configuration configuration = Configuration.getInstance();
			// The call-us option needs both the configuration flag and an exception whose original
			// type is the invalid-pickup-time code.
			showCallUs = configuration.getBoolean("property_call_us_for_prebooked_service_not_available", false) 
					&& ("BOOKING_INVALID_PICKUP_TIME".equals(exception.getOriginalType()));
		} else {
			message = getArguments().getString(ARG_MESSAGE);
		}

		String positiveButton = getArguments().getString(ARG_POS_BUTTON);
		String negativeButton = getArguments().getString(ARG_NEG_BUTTON);
		builder.setMessage(message);

		if (!StringUtilities.isNullOrEmpty(positiveButton)) {
			builder.setPositiveButton(positiveButton, (dialog, which) -> callOnClick(DialogListener.POSITIVE_BUTTON));
		}

		if (!StringUtilities.isNullOrEmpty(negativeButton)) {
			builder.setNegativeButton(negativeButton, (dialog, which) -> callOnClick(DialogListener.NEGATIVE_BUTTON));
		}

		// Default buttons are added only when neither custom button text exists; with call-us they
		// are Cancel and Call us, otherwise a single OK, and each of them reports onClose rather
		// than onClick.
		if (StringUtilities.isNullOrEmpty(positiveButton) && StringUtilities.isNullOrEmpty(negativeButton)) {
			if (showCallUs) {
				builder.setNegativeButton(R.string.cancel, (dialog, which) -> callOnClose());
				builder.setPositiveButton(R.string.button_call_us, (dialog, which) -> callOnCallUs());
			} else {
				builder.setPositiveButton(R.string.ok, (dialog, which) -> callOnClose());
			}
		}

		// Dialogs are not cancelable unless the argument was set to true.
		setCancelable(getArguments().getBoolean(ARG_CANCELABLE, false));

		return builder.create();
	}

	private void callOnClick(int number) {
		// The owner is looked up at click time, so clicks are silently dropped when no
		// DialogListener owner is found; the id is null for dialogs made with build().
		DialogListener dialogOwner = DialogShower.getDialogOwner(DialogListener.class, this);
		if (dialogOwner != null) {
			dialogOwner.onClick(this, getArguments().getString(ARG_ID), number);
		}
	}

	private void callOnClose() {
		DialogListener dialogOwner = DialogShower.getDialogOwner(DialogListener.class, this);
		if (dialogOwner != null) {
			dialogOwner.onClose(this);
		}
	}
	
	private void callOnCallUs() {
		// Opens the phone screen first, then reports the close to the owner as the Cancel and OK
		// buttons do.
		Utilities.openCallScreen(getActivity());
		callOnClose();
	}

	/**
	 * Collects the dialog settings and writes them into the argument bundle on build; later calls
	 * override earlier ones, so level() after exception() replaces the forced ERROR.
	 */
	public static class Builder {
		private int level = INFO;
		private String message;
		private String positiveButton;
		private String negativeButton;
		private Exception ex;
		private boolean cancelable;

		public Builder level(int level) {
			this.level = level;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}
		
		public Builder positiveButton(String text) {
			this.positiveButton = text;
			return this;
		}

		public Builder negativeButton(String text) {
			this.negativeButton = text;
			return this;
		}

		/**
		 * Forces ERROR. onCreateDialog renders any other exception type wrapped in a
		 * BookingException.
		 */
		public Builder exception(Exception ex) {
			this.ex = ex;
			this.level = ERROR;
			return this;
		}

		/**
		 * Overwrites the level, message and both button texts together, so a message() call made
		 * before this one is lost.
		 */
		public Builder warning(Warning warning) {
			this.level = WARN;
			this.message = warning.getWarningMessage();
			this.positiveButton = warning.getPositiveButton();
			this.negativeButton = warning.getNegativeButton();
			return this;
		}

		public Builder cancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		
		public AlertDialogFragment build() {
			return build(null);
		}
		
		public AlertDialogFragment build(String id) {
			// putNotEmpty leaves empty button texts out of the bundle, so onCreateDialog treats
			// them as absent and falls back to the default buttons.
			Bundle args = new BundleBuilder()
				.put(ARG_LEVEL, level)
				.put(ARG_MESSAGE, message)
				.putNotEmpty(ARG_POS_BUTTON, positiveButton)
				.putNotEmpty(ARG_NEG_BUTTON, negativeButton)
				.putSerializable(ARG_EXCEPTION, ex)
				.put(ARG_ID, id)
				.put(ARG_CANCELABLE, cancelable)
				.build();
			
			AlertDialogFragment fragment = new AlertDialogFragment();
			fragment.setArguments(args);
			
			return fragment;
		}
	}
}
