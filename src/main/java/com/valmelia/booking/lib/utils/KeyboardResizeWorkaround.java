/*
 * Resizes an activity's content view when the soft keyboard shows or hides. assistActivity builds
 * an instance that registers itself as a layout listener on the first child of the content frame.
 * That child must already exist, so the call belongs after the content view is set. When the
 * bottom of the visible frame moves, the child's height becomes that bottom if the keyboard seems
 * open, or the root height minus the navigation bar otherwise.
 */
package com.valmelia.booking.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class KeyboardResizeWorkaround {

    public static void assistActivity(Activity activity) {
        new KeyboardResizeWorkaround(activity);
    }

    private View childOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private Context context;

    private KeyboardResizeWorkaround(Activity activity) {
        this.context = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the root height counts as the keyboard. With a 1920
            // px root and a visible bottom of 1100, the difference of 820 exceeds 480, so the
            // height becomes 1100.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard - getNavBarHeight();
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private int getNavBarHeight() {
        if (hasNavBar()) {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (isTablet(context)) {
                // In landscape, tablets read navigation_bar_height_landscape and phones read
                // navigation_bar_width. A missing resource gives identifier 0 and a bar height of
                // 0.
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    private boolean hasNavBar() {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // The platform's config_showNavigationBar flag decides when present; otherwise a device
        // with neither a permanent menu key nor a back key is taken to draw an on-screen bar.
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    private boolean isTablet(Context context) {
        // Screen size classes are ordered, so this is true for both large and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
