/*
 * Full-screen message dialog built from parcelable DialogOptions. The text comes from the options
 * or from the attached booking exception. An optional call-us button and the configured buttons
 * are created at runtime in positive and negative containers, and each click is reported to the
 * listener as an integer code. Runtime buttons close the dialog before their listener runs,
 * because closing sits in the stream ahead of the subscriber. The close button reports first and
 * then closes.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class FullScreenDialogFragment extends EchoTransparentFragment {

    /**
     * Codes reported to the listener for the close button and the call-us button.
     */
    private static final int BUTTON_CLOSE = -1;
    private static final int BUTTON_CALL = -2;

    private static final String ARG_OPTIONS = "arg_options";

    private View closeButton;
    private EchoToolbar toolbar;
    private TextView messageView;
    private ViewGroup buttonContainer;
    private ViewGroup negativeButtonContainer;

    private DialogListener dialogListener;

    private Typeface typeface;

    /**
     * Set in onViewCreated from the options flag or from the exception.
     */
    private boolean callButtonVisible;

    public static FullScreenDialogFragment newInstance(final DialogOptions dialogOptions, DialogListener dialogListener) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_OPTIONS, dialogOptions);

        FullScreenDialogFragment fragment = new FullScreenDialogFragment();
        fragment.setArguments(args);
        // The listener is kept only in a field, not in the arguments, so a fragment recreated by
        // the system has none; every report checks for null.
        fragment.dialogListener = dialogListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_communication_error_dialog, container, false);
        injectViews(view);
        return view;
    }

    private void injectViews(View view) {
        toolbar = ((EchoToolbar) view.findViewById(R.id.toolbar));
        messageView = ((TextView) view.findViewById(R.id.message));
        buttonContainer = (ViewGroup) view.findViewById(R.id.button_container);
        negativeButtonContainer = (ViewGroup) view.findViewById(R.id.negative_button_container);
        closeButton = view.findViewById(R.id.close_button);

        RxView.clicks(closeButton)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> {
                    if(dialogListener != null) dialogListener.onClick(BUTTON_CLOSE);
                    closeDialog();
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final DialogOptions dialogOptions = getArguments().getParcelable(ARG_OPTIONS);
        BookingException exception = dialogOptions.getException();
        messageView.setText(getMessage(dialogOptions.getMessage(), exception));

        // The font is loaded before any button is added, because addButtonToContainer applies it
        // to each new button.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/realist_semilight.otf");

        callButtonVisible = dialogOptions.isCallButtonVisible() || isCallButtonVisible(exception);

        // The call button is added only when it is requested and the callUsVisible resource allows
        // it; both must be true.
        if (callButtonVisible && getResources().getBoolean(R.bool.callUsVisible)) {

            addButtonToContainer(
                    getString(R.string.button_call_us),
                    buttonContainer,
                    R.style.EchoDialogButton,
                    v -> {
                        Utilities.openCallScreen(v.getContext());
                        if(dialogListener != null) dialogListener.onClick(BUTTON_CALL);
                    });
        }

        // Positive buttons go in the main container with the normal style, and all others go in
        // the negative container with the negative style.
        for (ButtonItem button : dialogOptions.getButtons()) {
            final String buttonTitle = button.getText();
            addButtonToContainer(
                    buttonTitle,
                    button.getPositive() ? buttonContainer : negativeButtonContainer,
                    button.getPositive() ? R.style.EchoDialogButton : R.style.EchoDialogButton_Negative,
                    v -> {
                        if(dialogListener != null) dialogListener.onClick(button.getOnClickCode());
                    });

        }

        closeButton.setVisibility(dialogOptions.getCloseButtonVisible() ? View.VISIBLE : View.INVISIBLE);
        // The main container also stays visible when callButtonVisible is true, even if the
        // resource flag kept the call button out and no positive buttons exist.
        buttonContainer.setVisibility(buttonContainer.getChildCount() > 0
                || callButtonVisible ? View.VISIBLE : View.GONE);
        negativeButtonContainer.setVisibility(negativeButtonContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        toolbar.setTitle(dialogOptions.getTitle());
        toolbar.hideNavigationButton();
    }

    private void addButtonToContainer(String title, ViewGroup container, int theme, View.OnClickListener listener) {
        // The theme wrapper gives the button its style, because the button is created in code
        // rather than inflated.
        StateButton dialogButton = new StateButton(new ContextThemeWrapper(getActivity(), theme), null, 0);
        CalligraphyUtils.applyFontToTextView(dialogButton, typeface);
        dialogButton.setText(title);
        container.addView(dialogButton);

        RxView.clicks(dialogButton)
                .compose(singleAction())
                .subscribe(v -> listener.onClick(dialogButton));
    }

    /**
     * A non-blank message wins. Otherwise the exception is rendered into a UI message, and with
     * neither the result is an empty string.
     */
    private String getMessage(String message, BookingException exception) {
        if (StringUtils.isNotBlank(message)) {
            return message;
        } else if (exception != null) {
            return new ExceptionRenderer().getUiMessage(exception);
        }
        return "";
    }

    private boolean isCallButtonVisible(BookingException exception) {
        if (exception == null) {
            return false;
        }

        // The configuration property defaults to false, so the exception alone never shows the
        // call button. The code check also needs a non-empty code list, while the type and message
        // checks stand on their own.
        return Configuration.getInstance().getBoolean("property_call_us_for_prebooked_service_not_available", false) && (
                        (CollectionUtils.isNotEmpty(exception.getCodes()) && BookingException.isCodeCallable(exception.getCode())) ||
                        BookingException.isTypeCallable(exception.getOriginalType()) ||
                        BookingException.isMessageCallable(exception.getCustomErrorMessage()) );
    }

    public interface DialogListener {
        void onClick(int code);
    }
}
