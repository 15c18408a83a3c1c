/*
 * Shows a count picker for one booking extra and passes the user's choice on. The extra arrives in
 * the fragment arguments, and onViewCreated hands it to the presenter. The presenter then calls
 * initializeCounter back to set up the picker. A click on the set button goes through the
 * single-click transformer and sends the picker's count to the presenter. The presenter answers
 * with onComplete, which passes the updated extra to the hosting activity.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.CountPickerView;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class BookingExtrasCountPickerFragment extends BaseFragment implements BookingExtraCountPickerView {

    private static final String ARG_VALUE = "arg_value";

    @InjectPresenter
    BookingExtraCountPickerPresenter presenter;

    private CountPickerView countPickerView;

    public static BookingExtrasCountPickerFragment newInstance(BookingExtra bookingExtra) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_VALUE, bookingExtra);

        BookingExtrasCountPickerFragment fragment = new BookingExtrasCountPickerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.f_booking_extra_value, container, false);
        injectViews(viewRoot);
        return viewRoot;
    }

    private void injectViews(View rootView) {
        // Kept as a field because both the click handler and initializeCounter read it after this
        // method returns.
        countPickerView = rootView.findViewById(R.id.count_picker);

        RxView.clicks((Button) rootView.findViewById(R.id.action_set))
                .compose(Transformers.applySingleClick())
                .subscribe(v -> presenter.complete(countPickerView.getCount()));
    }

    @Override
    public void onComplete(BookingExtra extra) {
        ((BookingExtrasCountPickerActivity) getActivity()).complete(extra);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs after onCreateView, so countPickerView already exists when the presenter calls
        // initializeCounter back.
        presenter.setBookingExtra((BookingExtra) getArguments().getParcelable(ARG_VALUE));
    }

    @Override
    public void initializeCounter(int value, int maxCount) {
        // value becomes the picker's starting count and maxCount its upper limit.
        countPickerView.setCount(value)
                .setLimit(maxCount)
                .build();
    }
}
