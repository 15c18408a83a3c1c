/*
 * Gives ClientLinkURLSpan links a pressed state. A touch down on a link marks it pressed and
 * selects its text, and moving off that link cancels the press. Any later event ends the press
 * and, if the link is still pressed, is handed to LinkMovementMethod to act on the link.
 */
package com.valmelia.booking.lib.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    /**
     * The link under the current press, kept from touch down to the end of the gesture; null when
     * there is none.
     */
    private ClientLinkURLSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(textView, spannable, motionEvent);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan),
                        spannable.getSpanEnd(pressedSpan));
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            ClientLinkURLSpan touchedSpan = getPressedSpan(textView, spannable, motionEvent);
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(textView, spannable, motionEvent);
            }
            pressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // Every touch is reported as handled, including touches outside any link.
        return true;
    }

    /**
     * Turns view coordinates into layout coordinates by removing padding and adding scroll. It
     * then finds the character offset under the point and returns the first link spanning it, or
     * null.
     */
    private ClientLinkURLSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent motionEvent) {

        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClientLinkURLSpan[] clientLinkURLSpans = spannable.getSpans(off, off, ClientLinkURLSpan.class);
        return clientLinkURLSpans.length > 0 ? clientLinkURLSpans[0] : null;

    }
}
