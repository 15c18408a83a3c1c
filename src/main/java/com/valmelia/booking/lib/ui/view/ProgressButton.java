/*
 * Extends the state-aware button so that, while processing, it hides its label and draws a
 * circular animated drawable in its place. Padding, stroke width and colour are read once from XML
 * attributes at construction. The label is kept in a field so onDraw can clear it and restore it
 * as the state changes. setState records the state, disables the button unless it is normal, and
 * invalidates so that onDraw runs again. The drawable is created lazily on the first processing
 * draw and registered with this view as its callback.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.valmelia.booking.lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Button that can display progress with custom appearance.
 */
public class ProgressButton extends StateButton {

    /**
     * Source-retained annotation that limits state arguments to the two values below, which use
     * the same numbering as StateButton (0 normal, 1 processing).
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NORMAL, STATE_PROCESSING})
    public @interface State {}

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PROCESSING = 1;

    private int progressColor;
    private float strokeWidth;
    private int progressPadding;
    private CharSequence text;

    private int progressState = STATE_NORMAL;

    private CircularAnimatedDrawable mAnimatedDrawable;


    private static final int DEFAULT_PADDING = 24;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_STROKE_WIDTH = 12;

    public ProgressButton(Context context) {
        super(context);
        init(null, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // Captures the label set from XML before any processing state clears it, so normal draws
        // can restore it.
        text = getText();
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ProgressButton, defStyle, 0);

        // The defaults are raw pixel counts rather than dp, because getDimensionPixelSize returns
        // them unchanged when the attribute is absent.
        progressPadding = a.getDimensionPixelSize(R.styleable.ProgressButton_progressPadding, DEFAULT_PADDING);
        strokeWidth = a.getDimensionPixelSize(R.styleable.ProgressButton_progressStrokeWidth, DEFAULT_STROKE_WIDTH);

        progressColor = a.getColor(R.styleable.ProgressButton_progressColor, DEFAULT_PROGRESS_COLOR);
        // The TypedArray must be recycled once all values have been read from it.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressState == STATE_PROCESSING) {
            drawIndeterminateProgress(canvas);
            // Clearing the label here and restoring it below ties the visible text to the current
            // state on every draw.
            setText(null);
        } else {
            setText(text);
        }
    }

    public int getState() {
        return progressState;
    }

    @Override
    public void setState(@State int state) {
        progressState = state;
        // This does not call the parent's setState, so StateButton's own state and drawable-state
        // refresh are left unchanged; only the enabled flag and a redraw follow.
        setEnabled(state == STATE_NORMAL);
        invalidate();
    }

    /**
     * Updates the stored label as well, so later normal-state draws show the new text rather than
     * the old one.
     */
    public void setLabel(CharSequence text) {
        this.text = text;
        setText(text);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting the animated drawable lets the invalidations it requests through its callback
        // redraw this view.
        return who == mAnimatedDrawable || super.verifyDrawable(who);
    }

    private void drawIndeterminateProgress(Canvas canvas) {
        if (mAnimatedDrawable == null) {
            // This horizontal inset centres a square whose side is the height. For example, width
            // 300 and height 100 give an inset of 100; with padding 24 the bounds become 124,24 to
            // 176,76, a 52-pixel square.
            int buttonPadding = (getWidth() - getHeight()) / 2;

            mAnimatedDrawable = new CircularAnimatedDrawable(progressColor, strokeWidth);
            mAnimatedDrawable.setBounds(buttonPadding + progressPadding,
                    progressPadding,
                    getWidth() - buttonPadding - progressPadding,
                    getHeight() - progressPadding);
            // The drawable uses this view as its callback to schedule its animation frames and
            // request redraws.
            mAnimatedDrawable.setCallback(this);
            mAnimatedDrawable.start();
        } else {
            // The drawable is drawn only on draws after the one that created it.
            mAnimatedDrawable.draw(canvas);
        }
    }
}
