/*
 * Turns vertical drag-and-drop in a RecyclerView into a stream of DragEvent values. Each
 * subscription builds its own ItemTouchHelper, attaches it to the list, and starts a drag for
 * every view holder that dragAttempt emits. During a drag, each accepted move emits a
 * DragMovingEvent, and the end of the interaction emits a DragCompleteEvent. The drawn item is
 * kept inside the list's bounds and raised while active, and unsubscribing removes the helper.
 */
package com.valmelia.booking.lib.utils.rx;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class RxItemTouchHelper {

    private static final float ACTIVE_ITEM_ELEVATION = 8f;

    public static Observable<DragEvent> drag(RecyclerView recyclerView, Observable<? extends RecyclerView.ViewHolder> dragAttempt) {
        return Observable.create(subscriber -> {

            // UP|DOWN enables vertical drag only. The swipe directions are 0, so swiping is off
            // and onSwiped stays empty.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new DragMovingEvent(source, target));
                    }
                    // Returning true tells ItemTouchHelper the move is accepted. The callback does
                    // not reorder the adapter's data; that is left to whoever handles
                    // DragMovingEvent.
                    return true;
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // The super call resets the view's drawing state before completion is
                    // reported.
                    super.clearView(recyclerView, viewHolder);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new DragCompleteEvent(viewHolder));
                    }
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    float newTop = viewHolder.itemView.getTop() + dY;
                    float newBottom = newTop + viewHolder.itemView.getHeight();
                    float newdY = dY;
                    // dY is clamped so the drawn item never leaves the list. For example, with top
                    // 100, height 50 and list height 400, a dY of -150 becomes -100 (top at 0),
                    // and a dY of 300 becomes 250 (bottom at 400).
                    if (newTop < 0) {
                        newdY = 0 - viewHolder.itemView.getTop();
                    } else if (newBottom > recyclerView.getHeight()) {
                        newdY = recyclerView.getHeight() - viewHolder.itemView.getHeight() - viewHolder.itemView.getTop();
                    }
                    super.onChildDraw(c, recyclerView, viewHolder, dX, newdY, actionState, isCurrentlyActive);
                }

                @Override
                public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    // Elevation is 8 while the user is dragging the item and 0 otherwise, so the
                    // item drops back once released.
                    ViewCompat.setElevation(viewHolder.itemView, isCurrentlyActive ? ACTIVE_ITEM_ELEVATION : 0);
                }
            });
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // startDrag is called for each holder that dragAttempt emits, so the caller's stream
            // decides when a drag begins.
            Subscription dragAttemptSubscription = dragAttempt.subscribe(itemTouchHelper::startDrag);
            // Unsubscribing releases the drag attempts and detaches the helper from the list.
            subscriber.add(Subscriptions.create(() -> {
                dragAttemptSubscription.unsubscribe();
                itemTouchHelper.attachToRecyclerView(null);
            }));
        });
    }

    /**
     * Common base so one stream can carry both move and completion events.
     */
    public static class DragEvent {
    }

    public static class DragCompleteEvent extends DragEvent {
        private final RecyclerView.ViewHolder viewHolder;

        public DragCompleteEvent(RecyclerView.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public RecyclerView.ViewHolder getViewHolder() {
            return viewHolder;
        }
    }

    public static class DragMovingEvent extends DragEvent {
        private final RecyclerView.ViewHolder moved;
        private final RecyclerView.ViewHolder target;

        public DragMovingEvent(RecyclerView.ViewHolder moved, RecyclerView.ViewHolder target) {
            this.moved = moved;
            this.target = target;
        }

        public RecyclerView.ViewHolder getMoved() {
            return moved;
        }

        public RecyclerView.ViewHolder getTarget() {
            return target;
        }
    }
}
