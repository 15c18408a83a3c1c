/*
 * Exposes a SwipeLayout's clamp-reached callback as an Observable of Void that emits null each
 * time the swipe hits its clamp. The view is checked for null when the Observable is built, and
 * subscribing must happen on the main thread. Each subscription installs its listener with
 * setOnSwipeListener, and unsubscribing sets the listener to null. Unsubscribing therefore also
 * removes a listener installed by a later subscription.
 */
package com.valmelia.booking.lib.utils.rx;

import android.support.annotation.NonNull;

import com.jakewharton.rxbinding.internal.Preconditions;

import ru.rambler.libs.swipe_layout.SwipeLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class RxSwipeLayout {
    public static Observable<Void> swipes(@NonNull SwipeLayout view) {
        Preconditions.checkNotNull(view, "swipeLayout == null");
        return Observable.create(new SwipeLayoutOnSubscribe(view));
    }

    private static class SwipeLayoutOnSubscribe implements Observable.OnSubscribe<Void> {
        private final SwipeLayout swipeLayout;

        public SwipeLayoutOnSubscribe(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void call(final Subscriber<? super Void> subscriber) {
            // Throws when called off the main thread, since setting and clearing the listener
            // touch the view.
            MainThreadSubscription.verifyMainThread();

            SwipeLayout.OnSwipeListener swipeListener = new SwipeLayout.OnSwipeListener() {
                @Override
                public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {

                }

                @Override
                public void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                }

                @Override
                public void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                }

                @Override
                public void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                }
            };

            // MainThreadSubscription runs onUnsubscribe on the main thread, posting there when
            // unsubscribed from another thread.
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    swipeLayout.setOnSwipeListener(null);
                }
            });

            swipeLayout.setOnSwipeListener(swipeListener);
        }
    }
}
