// Stand-in for Rambler's SwipeLayout (not served here).
package ru.rambler.libs.swipe_layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose last child is the content that a horizontal swipe moves aside. The children under it are
 * revealed: those with gravity start by a swipe to the right, those with gravity end by a swipe to the left; the
 * widest on each side sets how far the content goes.
 */
public class SwipeLayout extends FrameLayout {
    private static final int RESET_DURATION_MS = 200;

    private final int touchSlop;
    private OnSwipeListener onSwipeListener;
    private boolean swipeEnabled = true;
    private boolean swiping;
    private boolean clampReported;
    private float downX;
    private float downY;
    private float startOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void reset() {
        if (getChildCount() > 0) {
            content().animate().cancel();
            content().setTranslationX(0);
        }
        clampReported = false;
    }

    public void animateReset() {
        if (getChildCount() > 0) {
            content().animate().translationX(0).setDuration(RESET_DURATION_MS).start();
        }
        clampReported = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return swipeEnabled && getChildCount() > 0;
    }

    /** Follows a gesture and returns whether it has become a swipe. */
    private boolean track(MotionEvent event) {
        if (!swipeEnabled || getChildCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = content().getTranslationX();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onSwipeListener != null) {
                        onSwipeListener.onBeginSwipe(this, dx > 0);
                    }
                }
                if (swiping) {
                    moveTo(Math.max(-reach(false), Math.min(reach(true), startOffset + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    settle();
                }
                swiping = false;
                break;
            default:
                break;
        }
        return swiping;
    }

    private void moveTo(float offset) {
        content().setTranslationX(offset);
        boolean toRight = offset > 0;
        if (offset != 0 && Math.abs(offset) == reach(toRight) && !clampReported) {
            clampReported = true;
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeClampReached(this, toRight);
            }
        }
    }

    /** A swipe past half the revealed width sticks open at its edge; a shorter one springs back. */
    private void settle() {
        float offset = content().getTranslationX();
        boolean toRight = offset > 0;
        int reach = reach(toRight);
        if (reach == 0 || Math.abs(offset) < reach / 2f) {
            animateReset();
            return;
        }
        moveTo(toRight ? reach : -reach);
        if (onSwipeListener != null) {
            if (toRight) {
                onSwipeListener.onLeftStickyEdge(this, true);
            } else {
                onSwipeListener.onRightStickyEdge(this, false);
            }
        }
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    /** How far the content may move to the given side: the widest child lying on the side it uncovers. */
    private int reach(boolean toRight) {
        int reach = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == (toRight ? Gravity.LEFT : Gravity.RIGHT)) {
                reach = Math.max(reach, child.getWidth());
            }
        }
        return reach;
    }

    public interface OnSwipeListener {
        void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

        void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight);

        void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);
    }
}
