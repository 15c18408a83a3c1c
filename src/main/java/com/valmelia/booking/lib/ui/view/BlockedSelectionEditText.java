/*
 * Provides an edit text whose cursor is kept at the end of its text, so no range can be selected.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class BlockedSelectionEditText extends AppCompatEditText {

    public BlockedSelectionEditText(Context context) {
        super(context);
    }

    public BlockedSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockedSelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        setSelection(length());
    }
}
