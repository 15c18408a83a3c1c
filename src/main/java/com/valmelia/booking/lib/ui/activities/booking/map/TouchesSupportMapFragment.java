/*
 * Wraps the SupportMapFragment map view in a FrameLayout with a transparent full-size View laid
 * over it, and sends any touch listener set on the wrapper to that overlay. Because the overlay is
 * the last child, it sees each touch first. A plain View is not clickable, so touches its listener
 * does not consume pass on to the map below.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchesSupportMapFragment extends SupportMapFragment {
    public static TouchesSupportMapFragment newInstance() {
        return new TouchesSupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both children fill the wrapper, so the overlay covers the whole map.
        View originalView = super.onCreateView(inflater, container, savedInstanceState);
        TouchRedirectingFrameLayout frameLayout = new TouchRedirectingFrameLayout(originalView.getContext());
        frameLayout.addView(
                originalView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        // Transparent overlay that receives the touch listener set on the wrapper
        View nonMapTouchSynchronizeView = new View(originalView.getContext());
        frameLayout.addView(
                nonMapTouchSynchronizeView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        // Must run before any setOnTouchListener call on the wrapper, because the override reads
        // touchView without a null check.
        frameLayout.setTouchView(nonMapTouchSynchronizeView);
        return frameLayout;
    }

    /**
     * A FrameLayout that hands a touch listener set on it to the touch view instead.
     */
    private static class TouchRedirectingFrameLayout extends android.widget.FrameLayout {
        private View touchView;

        public TouchRedirectingFrameLayout(@NonNull Context context) {
            super(context);
        }

        public void setTouchView(View touchView) {
            this.touchView = touchView;
        }

        /**
         * The wrapper itself never keeps the listener; it goes straight to the overlay.
         */
        @Override
        public void setOnTouchListener(OnTouchListener l) {
            touchView.setOnTouchListener(l);
        }
    }
}
