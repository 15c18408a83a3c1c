/*
 * Wraps another touch listener and diverts a touch-down to the abstract onDoubleTouch hook when it
 * arrives more than 100 ms and less than 250 ms after the previous event. The previous event can
 * be of any action. Every other event is passed to the wrapped listener, and each event is logged
 * with its pointer count and the interval.
 */
package com.valmelia.booking.lib.ui.view;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.valmelia.booking.lib.log.ApplicationLog;

import java.util.Locale;

public abstract class SimpleDoubleTouchListener implements View.OnTouchListener {

    private static final String TAG = SimpleDoubleTouchListener.class.getName();

    private static final long DETECTION_TIME_MIN_MS = 100;
    private static final long DETECTION_TIME_MAX_MS = 250;

    private View.OnTouchListener onTouchListener;
    /**
     * Time of the last event of any action; it starts at 0, so the first interval is huge and
     * never matches.
     */
    private long lastEventTimestamp;

    public SimpleDoubleTouchListener(@NonNull View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ApplicationLog.i(TAG, String.format(Locale.getDefault(), "Fingers count is %d", motionEvent.getPointerCount()));
        long currentEventTimestamp = System.currentTimeMillis();
        try {
            boolean isDown = motionEvent.getAction() == MotionEvent.ACTION_DOWN;
            long clickPeriod = currentEventTimestamp - lastEventTimestamp;
            ApplicationLog.i(TAG, String.format(Locale.getDefault(), "Click period is %d", clickPeriod));
            // Both bounds are exclusive. A down 180 ms after the previous event counts as a double
            // touch, while one at 80 ms or 300 ms is forwarded.
            if (isDown && clickPeriod < DETECTION_TIME_MAX_MS && clickPeriod > DETECTION_TIME_MIN_MS) {
                return onDoubleTouch();
            }
            return onTouchListener.onTouch(view, motionEvent);
        } finally {
            // Runs on either return path, so every event becomes the reference for the next
            // interval.
            lastEventTimestamp = currentEventTimestamp;
        }
    }

    protected abstract boolean onDoubleTouch();
}
