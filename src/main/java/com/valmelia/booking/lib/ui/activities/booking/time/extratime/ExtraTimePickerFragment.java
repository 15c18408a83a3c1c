/*
 * Shows a minutes picker, preset from the fragment arguments, and a set button that returns the
 * picked value to the host activity. newInstance stores the starting minutes in the arguments
 * bundle. onCreateView inflates the layout and wires the views. Each click that passes the
 * single-click filter reads the picker's current value and passes it to
 * ExtraTimePickerActivity.complete.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.extratime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.ExtraTimePickerView;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class ExtraTimePickerFragment extends BaseFragment {

    private static final String ARG_MINUTES = "arg_minutes";

    /**
     * The value goes into the arguments rather than a field, because the framework recreates
     * fragments through the empty constructor and hands the saved bundle back.
     */
    public static ExtraTimePickerFragment newInstance(int currentMinutes) {
        Bundle args = new Bundle();
        args.putInt(ARG_MINUTES, currentMinutes);
        ExtraTimePickerFragment fragment = new ExtraTimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ExtraTimePickerView extraTimePickerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_extra_time, container, false);
        injectViews(root);
        return root;
    }

    private void injectViews(View root) {
        extraTimePickerView = (ExtraTimePickerView) root.findViewById(R.id.count_picker);
        extraTimePickerView.setCurrentValue(getArguments().getInt(ARG_MINUTES));

        Button actionSet = (Button) root.findViewById(R.id.action_set);
        // The cast means the fragment must be hosted by ExtraTimePickerActivity; any other host
        // would throw ClassCastException on the first accepted click.
        RxView.clicks(actionSet)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> ((ExtraTimePickerActivity) getActivity()).complete(extraTimePickerView.getCurrentValue()));
    }
}
