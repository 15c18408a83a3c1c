/*
 * Shows an email field and a send button for one booking's receipt and forwards the user's input
 * to ReceiptPresenter. newInstance stores the prefill email and the booking id as arguments.
 * onCreateView passes the id and the injected WsClient to the presenter before it wires the views,
 * so a click always reaches a presenter that holds both. The presenter drives the button state and
 * the error text through the ReceiptView methods here. On success the fragment hands the email up
 * to its host activity.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class ReceiptFragment extends BaseFragment implements ReceiptView {

    private static final String ARG_EMAIL = "arg_email";
    private static final String ARG_BOOKING_ID = "arg_booking_id";

    @InjectPresenter
    ReceiptPresenter presenter;
    @Inject
    WsClient wsClient;

    private ProgressButton sendButton;
    private EditText editEmail;
    private ViewGroup errorContainer;
    private TextView errorView;

    public static ReceiptFragment newInstance(String email, long bookingId) {
        final Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putLong(ARG_BOOKING_ID, bookingId);
        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_receipt, container, false);
        // This runs on every view creation, so after recreation the presenter is given the same
        // client and booking id again.
        presenter.init(wsClient, getArguments().getLong(ARG_BOOKING_ID));
        injectViews(view);
        return view;
    }

    private void injectViews(View view) {
        sendButton = view.findViewById(R.id.button_send_receipt);
        editEmail = view.findViewById(R.id.edit_email);
        errorContainer = view.findViewById(R.id.information_container);
        errorView = view.findViewById(R.id.information);
        editEmail.requestFocus();
        // The field starts with the email from the arguments, and the cursor is moved after it so
        // that typing appends.
        editEmail.setText(getArguments().getString(ARG_EMAIL));
        Utilities.placeCursorAtEnd(editEmail);

        // Each click passes through Transformers.applySingleClick before the current field text is
        // sent to the presenter.
        RxView.clicks(sendButton)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> presenter.onSendClicked(editEmail.getText().toString()));
    }

    /**
     * The cast means this fragment only works inside ReceiptActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void receiptSent(String email) {
        ((ReceiptActivity) getBaseActivity()).receiptSent(email);
    }

    @Override
    public void showProgress() {
        sendButton.setState(ProgressButton.STATE_PROCESSING);
    }

    @Override
    public void hideProgress() {
        sendButton.setState(ProgressButton.STATE_NORMAL);
    }

    @Override
    public void showError(BookingException error) {
        // Nothing in this fragment hides the container again, so a shown error stays visible
        // through later attempts.
        errorContainer.setVisibility(View.VISIBLE);
        errorView.setText(new ExceptionRenderer().getUiMessage(error));
    }
}
