/*
 * Shows a non-cyclic numeric wheel from 1 up to a limit, for embedding in a layout. Callers set
 * the limit and count, then call build to recreate the adapter with those values; getCount turns
 * the wheel position back into a number.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.adapters.StyledNumericWheelAdapter;

public class CountPickerView extends LinearLayout {

    /**
     * Lowest value on the wheel; wheel index 0 stands for this value.
     */
    private static final int MIN_VALUE = 1;

    private AbstractWheel countView;

    private int limit;

    private int count;

    public CountPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            inflate(context, R.layout.v_count_picker, this);
            // This first build runs with limit and count still 0, so a usable wheel needs build()
            // after setLimit and setCount.
            buildView(context);
        }
    }

    private void buildView(Context context) {
        countView = (AbstractWheel) findViewById(R.id.count);
        StyledNumericWheelAdapter adapter = new StyledNumericWheelAdapter(context, MIN_VALUE, limit, null,
                R.layout.wheel_item_layout_gravity_center);
        countView.setViewAdapter(adapter);
        // Turns the value into an index: count 3 selects item 2.
        countView.setCurrentItem(count - MIN_VALUE);
        countView.setCyclic(false);
    }

    public CountPickerView setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Rebuilds the adapter and selection from the current limit and count, so it must follow the
     * setters.
     */
    public CountPickerView build() {
        buildView(getContext());
        return this;
    }

    public int getCount() {
        // Converts the index back to a value.
        return countView.getCurrentItem() + MIN_VALUE;
    }

    public CountPickerView setCount(int count) {
        this.count = count;
        return this;
    }
}
