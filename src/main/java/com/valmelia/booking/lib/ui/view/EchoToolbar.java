/*
 * Wraps a support Toolbar with a separately styled title TextView and a tinted back arrow. The
 * constructor inflates v_echo_toolbar into itself, reads textColor and arrowColor from the
 * EchoToolbar attributes, and tints the title and navigation icon. The saved AttributeSet lets
 * setNavigationIcon reapply the arrow tint to a newly set icon. Titles go to the custom TextView,
 * while the Toolbar's own title is kept empty.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmelia.booking.lib.R;

public class EchoToolbar extends FrameLayout {

    private Toolbar toolbar;
    private TextView textTitle;

    @Nullable
    private AttributeSet attrs;

    public EchoToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EchoToolbar,
                0,
                0);
        View inflated = LayoutInflater.from(context).inflate(R.layout.v_echo_toolbar, this, true);
        textTitle = (TextView) inflated.findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) inflated.findViewById(R.id.toolbar_top);
        // The icon must be set before applyIconColor, because the tint applies to whichever
        // navigation icon is current.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        applyTextColor(context, a);
        applyIconColor(context, a);
        a.recycle();
    }

    public void applyIconColor(Context context, TypedArray a) {
        int arrowColor = a.getColor(R.styleable.EchoToolbar_arrowColor,
                ContextCompat.getColor(context, R.color.color_toolbar_arrow));
        // A resolved color of 0 counts as unset and leaves the icon untinted; applyTextColor
        // follows the same rule.
        if (arrowColor != 0) {
            setIconColor(arrowColor);
        }
    }

    /**
     * Requires a navigation icon to be present; after hideNavigationButton, getNavigationIcon
     * returns null.
     */
    public void setIconColor(int arrowColor) {
        toolbar.getNavigationIcon().setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void applyTextColor(Context context, TypedArray a) {
        int textColor = a.getColor(R.styleable.EchoToolbar_textColor,
                ContextCompat.getColor(context, R.color.textPrimary));
        if (textColor != 0) {
            textTitle.setTextColor(textColor);
        }
    }

    public void setTitle(String title) {
        textTitle.setText(title);
        // Clearing the Toolbar's own title keeps it from showing next to the custom title view.
        toolbar.setTitle("");
    }

    public void setTitle(int title) {
        setTitle(getResources().getString(title));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Rereads the attributes from the saved AttributeSet, because the TypedArray from construction
     * was already recycled.
     */
    public void setNavigationIcon(int resId) {
        toolbar.setNavigationIcon(resId);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EchoToolbar,
                0,
                0);
        applyIconColor(getContext(), a);
        a.recycle();
    }

    public void setupToolbarForFullscreen() {
        // From API 23 on, the toolbar grows by the status bar height and pads its content below
        // it: a 56 px toolbar with a 24 px status bar becomes 80 px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusbarHeight = getResources().getDimensionPixelSize(R.dimen.statusbar_height);
            toolbar.setPadding(0, statusbarHeight, 0, 0);
            toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + statusbarHeight;
            toolbar.requestLayout();
        }
    }

    public void hideNavigationButton() {
        toolbar.setNavigationIcon(null);
    }
}
