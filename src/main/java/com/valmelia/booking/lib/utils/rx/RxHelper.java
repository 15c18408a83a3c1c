/*
 * Provides placeholder subscriber callbacks: one discards every value, and the other logs an error
 * with its message under the tag Rx onError.
 */
package com.valmelia.booking.lib.utils.rx;

import com.valmelia.booking.lib.log.ApplicationLog;

import rx.functions.Action1;

public class RxHelper {

    public static <T> Action1<T> emptyOnNext() {
        return val -> {
        };
    }

    public static Action1<Throwable> emptyOnError() {
        return throwable -> ApplicationLog.e("Rx onError", throwable.getMessage(), throwable);
    }
}
