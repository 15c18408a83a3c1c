/*
 * Restyles the links in a TextView. applyLinkAttributes swaps every URLSpan in the text for this
 * span over the same range. updateDrawState paints the span in the link colour, or in the pressed
 * colour while the pressed flag is set, on a white background with no underline.
 */
package com.valmelia.booking.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.valmelia.booking.lib.R;

@SuppressLint("ParcelCreator")
public class ClientLinkURLSpan extends URLSpan {

    private Context context;
    private boolean isPressed;

    public ClientLinkURLSpan(String url, Context context) {
        super(url);
        this.context = context;
    }

    public void setPressed(boolean isPressed) {
        // The flag is only read in updateDrawState, so the new colour shows on the next redraw of
        // the text.
        this.isPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        int color = ContextCompat.getColor(context, (isPressed) ? R.color.colorLinkPressed : R.color.colorLink);
        ds.setColor(color);
        int bgcolor = ContextCompat.getColor(context, R.color.white);
        ds.bgColor = bgcolor;
        ds.setUnderlineText(false);
    }

    public static void applyLinkAttributes(TextView textView, Context context) {
        Spannable text = new SpannableString(textView.getText());
        // getSpans with URLSpan.class also matches spans of this class, so running this twice
        // rewraps them and clears any pressed state.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClientLinkURLSpan(span.getURL(), context), start, end, 0);
        }
        textView.setText(text);
    }
}
