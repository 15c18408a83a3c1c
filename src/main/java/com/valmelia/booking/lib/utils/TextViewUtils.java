/*
 * Sets a TextView's text and hides the view with GONE when the text is null, empty or only
 * whitespace; otherwise it shows the view.
 */
package com.valmelia.booking.lib.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

public class TextViewUtils {
    public static void setTextOrHide(@NonNull TextView textView, @Nullable String text) {
        textView.setText(text);
        textView.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }
}
