/*
 * A full service card that leaves the icon holder's background alone and instead tints the service
 * icon, using one grey in the error state and another grey otherwise.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.valmelia.booking.lib.R;

public class FullServiceViewNoColor extends FullServiceView {
    public FullServiceViewNoColor(Context context, int layoutId) {
        super(context, layoutId);
        // Set after the base constructor, so every later setIconHolderActive call does nothing and
        // the holder keeps its background from the layout.
        withColor = false;
    }

    @Override
    public void setError(boolean error) {
        super.setError(error);
        iconService.setColorFilter(ContextCompat.getColor(getContext(), error ?
                R.color.pinkish_grey_two : R.color.warm_grey_two));
    }
}
