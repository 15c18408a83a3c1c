/*
 * Wheel picker for extra minutes after landing, offered in steps of ten from zero up to the
 * injected maximum hold-off time. The constructor fills the value array, formats each value into a
 * label, and hands the labels to a non-cyclic wheel adapter. Wheel positions index straight into
 * the value array, so the getter and setter translate between positions and minutes through it.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.ui.adapters.StyledWheelAdapter;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

public class ExtraTimePickerView extends LinearLayout {

    private static final int STEP = 10;

    private int[] values;

    private AbstractWheel countView;
    private ExtraTimeAdapter adapter;

    private FormatUtilities formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();

    public ExtraTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated or filled, so the wheel, adapter and values
        // stay null.
        if (!isInEditMode()) {
            inflate(context, R.layout.v_count_picker_extra_time, this);

            fillValues();
            buildView(context);
        }
    }

    private void buildView(Context context) {
        countView = (AbstractWheel) findViewById(R.id.count);

        adapter = new ExtraTimeAdapter(context, format(values));
        countView.setViewAdapter(adapter);
        countView.setCyclic(false);

    }

    private void fillValues() {
        // Integer division drops a partial step. A maximum of 45 gives 45 / 10 + 1 = 5 entries, 0
        // to 40, and a maximum of 0 gives the single entry 0.
        this.values = new int[Injector.getInstance()
                .inject(BookingPropertiesProvider.class).getMaxHoldOffTime() / STEP + 1];

        for (int i = 0; i < values.length; i++) {
            values[i] = i * STEP;
        }
    }

    public int getCurrentValue() {
        return getMinutesByPosition(countView.getCurrentItem());
    }

    public void setCurrentValue(int minutes) {
        for (int i = 0; i < adapter.getItemsCount(); i++) {

            // Only an exact match moves the wheel. A value off the ten-minute grid, such as 25,
            // leaves the current selection unchanged.
            if (getMinutesByPosition(i) == minutes) {
                countView.setCurrentItem(i);
            }
        }
    }

    private int getMinutesByPosition(int position) {
        return values[position];
    }

    /**
     * Formats minutes to text labels
     *
     * @param array values
     * @return text labels
     */
    private String[] format(int[] array) {
        String[] labels = new String[array.length];

        for (int i = 0; i < array.length; i++) {
            labels[i] = formatUtilities.formatExtraTimeAfterLanding(array[i]);
        }

        return labels;
    }
    

    private static class ExtraTimeAdapter extends StyledWheelAdapter<String> {

        ExtraTimeAdapter(Context context, String[] items) {
            super(context, items, R.layout.wheel_item_layout_gravity_center);

        }
    }
}
