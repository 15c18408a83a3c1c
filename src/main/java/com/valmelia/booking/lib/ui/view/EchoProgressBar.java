/*
 * Draws an endlessly animated circular progress indicator. Colors and stroke width come from
 * ProgressButton styled attributes in init. The first onDraw builds a CircularAnimatedDrawable
 * centered in a square area and starts it, and later onDraw calls paint it. Registering the view
 * as the drawable's callback, together with verifyDrawable, lets the drawable's invalidation
 * requests redraw this view.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.valmelia.booking.lib.R;

public class EchoProgressBar extends View {
    private static final int DEFAULT_PROGRESS_COLOR = Color.WHITE;
    private static final int DEFAULT_BACKGROUND_COLOR = 0x19ffffff;
    /**
     * Fallback in pixels, returned as-is when progressStrokeWidth is not set.
     */
    private static final int DEFAULT_STROKE_WIDTH = 12;

    private CircularAnimatedDrawable mAnimatedDrawable;
    private int progressColor;
    private int backgroundColor;
    private float strokeWidth;

    public EchoProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public EchoProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public EchoProgressBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The colors and width read here reach the drawable only when it is created, so calling this
     * again after the first draw does not change the running animation.
     */
    public void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ProgressButton, defStyle, 0);

        strokeWidth = a.getDimensionPixelSize(R.styleable.ProgressButton_progressStrokeWidth,
                DEFAULT_STROKE_WIDTH);
        progressColor = a.getColor(R.styleable.ProgressButton_progressColor, DEFAULT_PROGRESS_COLOR);
        backgroundColor = a.getColor(R.styleable.ProgressButton_backgroundColor, DEFAULT_BACKGROUND_COLOR);

        a.recycle();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Invalidations from a drawable are honored only for drawables the view recognizes, so the
        // animation would not redraw without this.
        return who == mAnimatedDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimatedDrawable == null) {
            // Centers a square whose side equals the height: a 200x100 view gives 50, so the
            // bounds span 50 to 150 horizontally. Bounds are set only here, from the size at the
            // first draw.
            int leftRightDiff = (getWidth() - getHeight()) / 2;
            mAnimatedDrawable = new CircularAnimatedDrawable(progressColor, strokeWidth,
                    backgroundColor);
            mAnimatedDrawable.setBounds(leftRightDiff, 0, getWidth() - leftRightDiff, getHeight());
            mAnimatedDrawable.setCallback(this);
            mAnimatedDrawable.start();
        } else {
            mAnimatedDrawable.draw(canvas);
        }
    }
}
