/*
 * Puts one shared click listener on each row view as it attaches to the RecyclerView. A click is
 * turned into the row's current adapter position before the item listener is called. addTo builds
 * the helper and registers the attach hook. The listener can be set or swapped later, because the
 * field is read at click time.
 */
package com.valmelia.booking.lib.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item clicks for a RecyclerView: every attached row forwards its clicks with its adapter
 * position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is looked up at click time rather than stored at bind time, so a
            // recycled or moved row reports where it is now.
            int position = recyclerView.getChildAdapterPosition(v);
            // A row that is being removed has no position any more.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the adapter itself set on the row view.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    /**
     * Null is accepted and makes clicks do nothing. Returning this lets the call chain after
     * addTo.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
