/*
 * Shows a full-screen confirmation about closing the booking editor, titled with the booking's
 * remote number or a new-booking label. Yes reports CODE_YES, while No and the close button both
 * report CODE_NO, to a listener given to newInstance or found in the parent fragment on attach.
 * Views are bound in onCreateView, and the title is set in onViewCreated from the booking stored
 * in the arguments.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

import rx.Observable;

public class BookingCloseEditorDialogFragment extends EchoTransparentFragment {

    private static final String ARG_BOOKING = "arg_booking";

    /**
     * Held only in a field, not in the arguments, so it is lost when the system recreates the
     * fragment; onAttach then fills it from the parent.
     */
    private OnDialogClickListener onDialogClickListener;

    private EchoToolbar toolbar;

    public interface OnDialogClickListener {
        /**
         * Values passed to onDialogClick; the Code annotation limits callers to these two.
         */
        int CODE_YES = 0;
        int CODE_NO = 1;

        @IntDef({CODE_YES, CODE_NO})
        @interface Code {
        }

        void onDialogClick(@Code int which);
    }

    public static BookingCloseEditorDialogFragment newInstance(Booking booking,
                                                               OnDialogClickListener onDialogClickListener) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_BOOKING, booking);

        BookingCloseEditorDialogFragment fragment = new BookingCloseEditorDialogFragment();
        fragment.setArguments(args);
        fragment.onDialogClickListener = onDialogClickListener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system restores was not built by newInstance; its parent is the listener.
        if (onDialogClickListener == null && getParentFragment() instanceof OnDialogClickListener) {
            onDialogClickListener = (OnDialogClickListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.v_booking_editor_close_dialog, container, false);

        injectViews(v);

        return v;
    }

    private void injectViews(View v) {
        View buttonYes = v.findViewById(R.id.action_yes);
        View buttonNo = v.findViewById(R.id.action_no);
        View closeButton = v.findViewById(R.id.close_button);
        // Kept in a field because onViewCreated sets its title after this view binding has run.
        toolbar = (EchoToolbar) v.findViewById(R.id.toolbar);

        toolbar.hideNavigationButton();

        RxView.clicks(buttonYes)
                .compose(singleAction())
                .subscribe(aVoid -> onDialogClickListener.onDialogClick(OnDialogClickListener.CODE_YES));
        // The No and close buttons share one stream, so they report the same CODE_NO and pass
        // through the same singleAction transformer.
        Observable.merge(
                RxView.clicks(buttonNo),
                RxView.clicks(closeButton))
                .compose(singleAction())
                .subscribe(aVoid -> onDialogClickListener.onDialogClick(OnDialogClickListener.CODE_NO));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on the booking that newInstance stored; a booking with no remote id is shown as
        // new, otherwise its id fills the booking-number string.
        Booking booking = getArguments().getParcelable(ARG_BOOKING);
        toolbar.setTitle(booking.getRemoteId() != null ? getString(R.string.booking_number, String.valueOf(booking.getRemoteId()))
                : getString(R.string.new_booking));
    }
}
