/*
 * Draws a spinner as a 90 degree arc whose start angle a repeating ValueAnimator moves from 0 to
 * 360 once per second. Each animator update stores the angle and invalidates, and draw reads it.
 * Two stroke paints share the width and round caps: one for the moving arc and one for the full
 * ring behind it. onBoundsChange sizes the rectangle that draw uses, and setAlpha and
 * setColorFilter reach both paints.
 */
package com.valmelia.booking.lib.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate spinner: an arc turning around a ring. The ring is drawn in the background colour
 * and is left out when that is transparent.
 */
public class CircularAnimatedDrawable extends Drawable implements Animatable {

    private static final long TURN_DURATION = 1000;
    private static final float SWEEP_ANGLE = 90f;

    private final Paint arcPaint;
    private final Paint ringPaint;
    /**
     * The background colour's own alpha, kept so that setAlpha scales the ring from it instead of
     * replacing it.
     */
    private final int ringAlpha;
    private final RectF arcBounds = new RectF();
    private final ValueAnimator rotationAnimator;
    private float startAngle;

    public CircularAnimatedDrawable(int color, float strokeWidth) {
        this(color, strokeWidth, Color.TRANSPARENT);
    }

    public CircularAnimatedDrawable(int color, float strokeWidth, int backgroundColor) {
        arcPaint = createStrokePaint(color, strokeWidth);
        ringPaint = createStrokePaint(backgroundColor, strokeWidth);
        ringAlpha = Color.alpha(backgroundColor);

        // Linear and infinite, so the arc turns at a steady 360 degrees per 1000 ms with no easing
        // at the end of each turn.
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setDuration(TURN_DURATION);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    private static Paint createStrokePaint(int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        return paint;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The stroke is centred on the arc, so half of it is kept inside the bounds.
        float inset = arcPaint.getStrokeWidth() / 2f;
        // Example: a stroke of 4 and bounds of 0..48 give an arc rectangle of 2..46.
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        // Reads the paint's current alpha, so the ring is skipped both for a transparent
        // background and after setAlpha(0).
        if (Color.alpha(ringPaint.getColor()) != 0) {
            canvas.drawArc(arcBounds, 0f, 360f, false, ringPaint);
        }
        canvas.drawArc(arcBounds, startAngle, SWEEP_ANGLE, false, arcPaint);
    }

    @Override
    public void start() {
        // The guard keeps a second start from restarting the turn at angle 0.
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling leaves startAngle at its last value, so a stopped spinner shows the arc where
        // it stopped.
        rotationAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return rotationAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
        // Example: a ring alpha of 128 with an alpha of 128 gives 128 * 128 / 255 = 64, and
        // integer maths keeps the result within 0..255.
        ringPaint.setAlpha(ringAlpha * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        ringPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels between and around the strokes stay uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
