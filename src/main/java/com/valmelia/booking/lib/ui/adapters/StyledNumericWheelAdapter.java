package com.valmelia.booking.lib.ui.adapters;

import android.content.Context;

import com.valmelia.booking.lib.R;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

/**
 * Wheel over the numbers min..max, drawn with one of the app's wheel item layouts (centred unless
 * another is given). A null format shows plain numbers.
 */
public class StyledNumericWheelAdapter extends NumericWheelAdapter {

    public StyledNumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this(context, minValue, maxValue, format, R.layout.wheel_item_layout_gravity_center);
    }

    public StyledNumericWheelAdapter(Context context, int minValue, int maxValue, String format, int itemResource) {
        super(context, minValue, maxValue, format);
        setItemResource(itemResource);
    }
}
