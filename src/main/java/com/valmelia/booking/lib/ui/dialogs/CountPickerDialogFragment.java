/*
 * Lets the user pick a count from a wheel whose first entry is an empty placeholder and whose
 * further entries are 1 to maxCount. The starting count, the maximum and the title come from the
 * arguments set by create. On OK the selected wheel index is reported to the listener as the
 * count; Cancel reports nothing.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.adapters.StyledWheelAdapter;

public class CountPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnCountSelectListener {
        void onSelected(int count);
    }

    /**
     * Fragment tag used by show(FragmentManager).
     */
    private static final String TAG = CountPickerDialogFragment.class.getCanonicalName();

    private static final String KEY_TITLE = "title";

    private static final String KEY_COUNT = "count";

    private static final String KEY_MAX_COUNT = "max_count";

    private WheelVerticalView countView;

    private int count;
    private int maxCount;

    private String title;

    /**
     * Set only through the setter and not kept in the arguments, so a fragment the system
     * recreates reports to no one until it is set again.
     */
    private OnCountSelectListener onCountSelectListener;

    public static CountPickerDialogFragment create(int count, int maxCount, String title) {
        CountPickerDialogFragment fragment = new CountPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_COUNT, count);
        args.putInt(KEY_MAX_COUNT, maxCount);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnCountSelectListener(OnCountSelectListener onCountSelectListener) {
        this.onCountSelectListener = onCountSelectListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.f_count_picker, null, false);
        View customTitle = LayoutInflater.from(getContext()).inflate(R.layout.v_count_picker_title, null, false);

        countView = (WheelVerticalView) view.findViewById(R.id.count);
        // The wheel must be found and the arguments read before initCountView, which uses both
        // countView and maxCount.
        injectArguments();
        initCountView();

        ((TextView)customTitle).setText(title);

        return new AlertDialog.Builder(getContext()).setView(view)
                .setCustomTitle(customTitle)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
    }

    private void injectArguments() {
        count = getArguments().getInt(KEY_COUNT);
        maxCount = getArguments().getInt(KEY_MAX_COUNT);
        title = getArguments().getString(KEY_TITLE);
    }

    private void initCountView() {
        // Index equals the count: for maxCount 3 the entries are the placeholder, "1", "2" and
        // "3", so index 0 stands for no count.
        String[] data = new String[maxCount + 1];
        data[0] = getResources().getString(R.string.count_time_picker_empty_value);
        for (int i = 1; i < maxCount + 1; i++) {
            data[i] = String.valueOf(i);
        }

        StyledWheelAdapter<String> adapter =
                new StyledWheelAdapter<>(getContext(), data);

        countView.setViewAdapter(adapter);
        // The count is used directly as the index, so 0 selects the placeholder and a count above
        // maxCount names no entry.
        countView.setCurrentItem(count);
        countView.setCyclic(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK reports; the index returned is the count itself, 0 when the placeholder is
        // selected.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (onCountSelectListener != null) {
                onCountSelectListener.onSelected(countView.getCurrentItem());
            }
        }
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

}
