/*
 * Support-library divider decoration that draws the given drawable resource instead of the default
 * divider.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, drawableId));
    }

}
