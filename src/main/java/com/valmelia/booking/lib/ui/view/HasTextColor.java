package com.valmelia.booking.lib.ui.view;

import android.content.res.ColorStateList;

/**
 * A view whose text FieldManager recolours together with its field.
 */
public interface HasTextColor {
    void setTextColor(int textColor);

    void setTextColor(ColorStateList textColor);
}
