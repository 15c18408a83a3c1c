/*
 * Animates a view's height open or shut by writing each animated value straight into its layout
 * params. Collapse runs from the current height to 0; expand first measures the view and runs from
 * 0 to the measured height. Both variants pass every frame to an optional extra listener after the
 * height is applied. They leave the view with a fixed pixel height instead of its earlier layout
 * setting.
 */
package com.valmelia.booking.lib.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimationUtilities {

    public static void collapse(final View v) {
        collapseWithUpdateListener(v, null);
    }

    public static void collapseWithUpdateListener(final View v, final ValueAnimator.AnimatorUpdateListener onUpdateListener) {
        ValueAnimator va = ValueAnimator.ofInt(v.getHeight(), 0);
        va.addUpdateListener(animation -> {
            updateViewLayoutParams(animation, v);
            if (onUpdateListener != null) {
                onUpdateListener.onAnimationUpdate(animation);
            }
        });
        va.start();
    }

    public static void expand(final View v) {
        expandWithUpdateListener(v, null);
    }

    public static void expandWithUpdateListener(final View v, final ValueAnimator.AnimatorUpdateListener onUpdateListener) {
        // The width may be at most the screen width and the height is unbounded, so the measured
        // height is what the content wants when it wraps within the display width.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        ValueAnimator va = ValueAnimator.ofInt(0, targetHeight);
        va.addUpdateListener(animation -> {
            updateViewLayoutParams(animation, v);
            if (onUpdateListener != null) {
                onUpdateListener.onAnimationUpdate(animation);
            }
        });
        va.start();
    }

    private static void updateViewLayoutParams(ValueAnimator animation, View v) {
        int newValue = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = newValue;
        v.setLayoutParams(layoutParams);
    }
}
