/*
 * Reusable Observable transformers for UI event streams: throttling clicks, dropping clicks on
 * disabled views, spacing out search queries, waiting for connectivity, and discarding values.
 */
package com.valmelia.booking.lib.utils.rx;

import android.view.View;
import android.view.ViewParent;

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Transformers {

    public static <T> Observable.Transformer<T, T> applySingleClick() {
        // Passes the first click and drops any others within the next 500 ms.
        return observable -> observable.throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    }

    public static <T> Observable.Transformer<T, T> applyClickEnabled(View view) {
        // Enabled state is checked as each event arrives, not when the transformer is built.
        return observable -> observable.filter(o -> isViewEnabled(view));
    }

    public static <T> Observable.Transformer<T, T> prepareQuerySequence() {
        // Waits for 1 s without new input, then drops repeats within 500 ms and any query equal to
        // the last one emitted. Results arrive on an io thread.
        return observable -> observable.debounce(1, TimeUnit.SECONDS, Schedulers.io())
                .throttleFirst(500, TimeUnit.MILLISECONDS, Schedulers.io())
                .distinctUntilChanged();
    }

    public static <T> Observable.Transformer<T, T> prepareLocalQuerySequence() {
        // If a, ab and abc are typed less than 300 ms apart, only abc is emitted, 300 ms after the
        // last key, and it is delivered on the main thread.
        return observable -> observable.debounce(300, TimeUnit.MILLISECONDS, Schedulers.io())
                .throttleFirst(500, TimeUnit.MILLISECONDS, Schedulers.io())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static boolean isViewEnabled(View view) {
        if (view.isDuplicateParentStateEnabled()) {
            boolean enabled = view.isEnabled();
            if (!enabled) {
                return false;
            }

            ViewParent parent = view.getParent();
            // With duplicated parent state, every ancestor that is a View must also be enabled.
            // The walk stops at the first parent that is not a View.
            return !(parent instanceof View) || isViewEnabled((View) parent);
        } else {
            return view.isEnabled();
        }
    }

    public static <T> Observable.Transformer<T, T> repeatWhenInternetAvailable() {
        // Each item is re-emitted every time the connectivity stream reports true, so one item can
        // come out more than once.
        return observable -> observable.flatMap(t -> ReactiveNetwork.observeInternetConnectivity()
                .filter(available -> available)
                .flatMap(value -> Observable.just(t)));
    }

    public static <T> Observable.Transformer<T, Void> mapToNull() {
        // Keeps only the timing of items by mapping each one to null.
        return observable -> observable.map(it -> null);
    }
}
