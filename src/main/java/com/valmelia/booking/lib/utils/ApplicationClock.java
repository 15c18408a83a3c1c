/*
 * Supplies wall-clock time in milliseconds through one shared instance, plus markers that measure
 * the time elapsed between successive calls.
 */
package com.valmelia.booking.lib.utils;

import java.util.concurrent.TimeUnit;

public class ApplicationClock {

    private static ApplicationClock clock = new ApplicationClock();

    public static final long SECOND = TimeUnit.SECONDS.toMillis(1);
    public static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    public static final long HALF_HOUR = TimeUnit.MINUTES.toMillis(30);

    public static ApplicationClock getInstance() {
        return clock;
    }

    public long getTime() {
        return System.currentTimeMillis();
    }

    public ProfilerMarker createMarker() {
        return new ProfilerMarker();
    }

    public static class ProfilerMarker {
        private long mark;

        private ProfilerMarker() {
            mark = System.currentTimeMillis();
        }

        /**
         * Returns the milliseconds since construction or the previous mark, then restarts from
         * now; two marks 250 ms apart return 250.
         */
        public long mark() {
            long prevMark = mark;
            mark = System.currentTimeMillis();
            return mark - prevMark;
        }

        /**
         * Holds the timestamp of the last mark, not a duration.
         */
        public long getLastMark() {
            return mark;
        }
    }
}
