package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a screen's content so that a touch outside the currently opened (swiped) row closes it.
 * The touch itself still reaches the content.
 */
public class TouchableWrapper extends FrameLayout {

    /**
     * The screen that knows which view is open and how to close it.
     */
    public interface WrapperView {
        /**
         * Null when nothing is open.
         */
        View getSelectedView();

        void collapseSelectedView();
    }

    private final WrapperView wrapperView;

    private TouchableWrapper(Context context, WrapperView wrapperView) {
        super(context);
        this.wrapperView = wrapperView;
    }

    /**
     * Returns the wrapper holding content; the caller returns it as its root view.
     */
    public static View wrap(View content, WrapperView wrapperView) {
        TouchableWrapper wrapper = new TouchableWrapper(content.getContext(), wrapperView);
        wrapper.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View selectedView = wrapperView.getSelectedView();
            if (selectedView != null && !isInside(selectedView, ev)) {
                wrapperView.collapseSelectedView();
            }
        }
        return false;
    }

    private static boolean isInside(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return bounds.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
