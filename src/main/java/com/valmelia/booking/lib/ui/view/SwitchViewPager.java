package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, leaving page changes to code.
 */
public class SwitchViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwitchViewPager(Context context) {
        super(context);
    }

    public SwitchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    /**
     * Works with paging switched off too. On the last page nothing changes.
     */
    public void switchToNextPage() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    /**
     * On the first page nothing changes.
     */
    public void switchToPreviousPage() {
        setCurrentItem(getCurrentItem() - 1, true);
    }
}
