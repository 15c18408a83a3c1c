/*
 * Shows a booking's stops as swipeable RecyclerView rows. Every row interaction (click, long
 * click, swipe, delete button) is pushed as an Event into one BehaviorSubject, and the public
 * observables filter that stream by event subtype. The constructor's own subscription keeps track
 * of the single row that is swiped open: it closes any other open row and publishes the open row's
 * view. New stop lists arrive through notifyDataSetChanged(List, boolean), which diffs them
 * against the adapter's current copy with StopDiffUtilCallback. The duplicate set is passed in
 * separately, and its members are drawn in red.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.AirportTripType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.utils.rx.RxSwipeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import ru.rambler.libs.swipe_layout.SwipeLayout;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopViewHolder> {
    private boolean editable;
    private boolean deletionEnabled;
    /**
     * The adapter's own copies of the stops. Each update replaces the whole list rather than
     * editing it.
     */
    private List<BookingStop> data = new ArrayList<>();

    /**
     * A single stream for all row events. Being a BehaviorSubject, it replays the latest event to
     * a subscriber that attaches later.
     */
    private BehaviorSubject<Event> eventBehaviorSubject = BehaviorSubject.create();
    /**
     * Emits the itemView of the row swiped open, and null when close() shuts it.
     */
    private BehaviorSubject<View> swipedViewVisibilityListener = BehaviorSubject.create();

    /**
     * Stops to highlight as duplicates. Membership is checked with BookingStop's equals/hashCode.
     */
    private Set<BookingStop> duplicates = new HashSet<>();

    /**
     * The one row currently swiped open, or null when none is open.
     */
    private StopViewHolder swipedViewHolder;
    public Booking booking;

    public StopAdapter(boolean isEditable) {
        editable = isEditable;
        // Stable ids come from getItemId, which returns each stop's remote id.
        setHasStableIds(true);

        // Keeps at most one row open. When a different row is swiped, the previous one is closed
        // first, which emits null, and then the new view is emitted. In read-only mode the
        // isEditable filter drops every swipe, so nothing is tracked.
        eventBehaviorSubject.filter(e -> e instanceof SwipeEvent)
                .filter(e -> isEditable)
                .subscribe(e -> {
                    if (swipedViewHolder != null && swipedViewHolder != e.holder) {
                        close();
                    }
                    swipedViewHolder = e.holder;
                    swipedViewVisibilityListener.onNext(swipedViewHolder.itemView);
                });
    }

    /**
     * Drops every event when the adapter is not editable, then unwraps the holder. The editable
     * flag is read when the getter builds the chain.
     */
    private static Observable.Transformer<Event, RecyclerView.ViewHolder> filterEditableAndMapToHolder(boolean isEditable) {
        return eventObservable -> eventObservable.filter(e -> isEditable).map(e -> e.holder);
    }

    public Observable<RecyclerView.ViewHolder> getLongClickObservable() {
        return eventBehaviorSubject.filter(e -> e instanceof LongClickEvent)
                .compose(filterEditableAndMapToHolder(editable));

    }

    public Observable<RecyclerView.ViewHolder> getClickObservable() {
        return eventBehaviorSubject.filter(e -> e instanceof ClickEvent)
                .compose(filterEditableAndMapToHolder(editable));
    }

    /**
     * The swiped holder is cleared before the editable filter runs, so a later close() does not
     * try to reset the deleted row. This happens only while someone subscribes to the stream.
     */
    public Observable<RecyclerView.ViewHolder> getDeleteClickObservable() {
        return eventBehaviorSubject.filter(e -> e instanceof DeleteEvent)
                .map(e -> {
                    swipedViewHolder = null;
                    return e;
                })
                .compose(filterEditableAndMapToHolder(editable));
    }

    public Observable<View> getDeleteButtonVisibilityChangeListener() {
        return swipedViewVisibilityListener;
    }

    @Override
    public StopViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Listeners are attached once per created holder, not on each bind. The emitted holder
        // therefore has to be resolved to its current adapter position to find the stop.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_stop_item, parent, false);
        final StopViewHolder holder = new StopViewHolder(view);
        View addressContainer = view.findViewById(R.id.address_container);

        RxView.longClicks(addressContainer)
                .subscribe(v -> {
                    eventBehaviorSubject.onNext(new LongClickEvent(holder));
                });

        RxView.clicks(addressContainer).subscribe(v -> eventBehaviorSubject.onNext(new ClickEvent(holder)));

        RxSwipeLayout.swipes(holder.swipeLayout).subscribe(v -> {
            eventBehaviorSubject.onNext(new SwipeEvent(holder));
        });

        RxView.clicks(holder.getDeleteButton()).subscribe(v -> {
            eventBehaviorSubject.onNext(new DeleteEvent(holder));
        });
        return holder;

    }


    @Override
    public void onBindViewHolder(final StopViewHolder holder, final int position) {
        BookingStop stop = getItem(position);

        // A row is flagged as a duplicate when its stop is in the duplicates set.
        holder.bind(stop, duplicates.contains(stop), editable, deletionEnabled,booking);
    }


    @Override
    public int getItemCount() {
        // CollectionUtils.size returns 0 for a null list.
        return CollectionUtils.size(data);
    }


    @Override
    public long getItemId(int position) {
        return getItem(position).getRemoteId();
    }

    private BookingStop getItem(int position) {
        return data.get(position);
    }

    /**
     * Stores the caller's set as-is without copying it, so clearDuplicates later empties that same
     * set. Then every row is rebound.
     */
    public void notifyDataSetChanged(Set<BookingStop> newDuplicates) {
        duplicates = newDuplicates;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<BookingStop> newData, boolean deletionEnabled) {
        // Set before the diff is dispatched, so the rows rebound by the dispatch read the new
        // flag.
        this.deletionEnabled = deletionEnabled;

        // The diff is computed against the old list before it is replaced, and the callback keeps
        // references to both lists.
        DiffUtil.Callback callback = new StopDiffUtilCallback(data, newData);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);

        // Stores copies made with the BookingStop copy constructor, so the next diff compares
        // against the adapter's own list rather than the caller's.
        data = new ArrayList<>();
        for (BookingStop bookingStop : newData) {
            BookingStop cloned = new BookingStop(bookingStop);
            data.add(cloned);
        }
        // Dispatched only after data holds the new items, so onBindViewHolder reads them.
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Emits null first, so listeners can hide the delete button before the row animates shut.
     */
    public void close() {
        if (swipedViewHolder != null) {
            swipedViewVisibilityListener.onNext(null);
            swipedViewHolder.close();
            swipedViewHolder = null;
        }
    }

    /**
     * Notifies only when something was flagged, which avoids a needless full rebind.
     */
    public void clearDuplicates() {
        if (CollectionUtils.isNotEmpty(duplicates)) {
            duplicates.clear();
            notifyDataSetChanged();
        }
    }

    public static class StopViewHolder extends RecyclerView.ViewHolder {
        private SwipeLayout swipeLayout;
        private View deleteButton;
        private ViewGroup addressContainer;
        private TextView addressView;
        private View optionalView;
        private ImageView errorView;
        private ColorStateList addressOriginalColor;

        public StopViewHolder(final View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            deleteButton = itemView.findViewById(R.id.delete_button);
            addressView = (TextView) itemView.findViewById(R.id.address);
            optionalView = itemView.findViewById(R.id.options);
            errorView = (ImageView) itemView.findViewById(R.id.error);
            addressContainer = (ViewGroup) itemView.findViewById(R.id.address_container);
            // Captured once, so a recycled row that was turned red as a duplicate can get its
            // normal colour back.
            addressOriginalColor = addressView.getTextColors();
        }

        /**
         * The icon is chosen as follows. When editable, a duplicate gets the alert icon and any
         * other stop gets the combined-shape icon. When read-only, a completed stop gets the
         * crossed circle and any other stop gets the plain circle. The icon shows for duplicates
         * or in read-only mode, while the options view shows only for an editable non-duplicate.
         * For example, an editable non-duplicate row hides the icon and shows the options.
         */
        public void bind(BookingStop stop, boolean isDuplicate, boolean editable, boolean deletionEnabled, Booking booking) {
            addressView.setText(stop.getFormattedAddress());

            if (isDuplicate) {
                addressView.setTextColor(ContextCompat.getColor(addressView.getContext(), R.color.reddish));
            } else {
                addressView.setTextColor(addressOriginalColor);
            }

            final Drawable errorDrawable;
            if (editable) {
                errorDrawable = isDuplicate ? AppCompatResources.getDrawable(errorView.getContext(), R.drawable.ic_alert) : AppCompatResources.getDrawable(errorView.getContext(), R.drawable.ic_combined_shape);
            } else {
                errorDrawable = stop.isCompleted() ? AppCompatResources.getDrawable(errorView.getContext(), R.drawable.ic_circle_crossed) : AppCompatResources.getDrawable(errorView.getContext(), R.drawable.ic_circle);
            }
            errorView.setImageDrawable(errorDrawable);
            errorView.setVisibility(isDuplicate ? View.VISIBLE : (!editable) ? View.VISIBLE : View.GONE);
            optionalView.setVisibility(isDuplicate ? View.GONE : (!editable) ? View.GONE : View.VISIBLE);

            // The swipe is reset before its enabled state is applied, so a recycled row does not
            // appear half open.
            setSwipeEnabled(deletionEnabled);

            // Disables the address area for an arrival's pickup stop or a departure's last drop.
            // When booking is null, the enabled state is left as it was on the recycled row.
            if (booking != null) {
                if ((booking.getTripType() == AirportTripType.ARRIVAL && stop.equals(booking.getPickupStop())) ||
                        (booking.getTripType() == AirportTripType.DEPARTURE && stop.equals(booking.getLastDrop()))) {
                    addressContainer.setEnabled(false);
                } else {
                    addressContainer.setEnabled(true);
                }
            }
        }

        private void setOnDeleteClickListener(View.OnClickListener listener) {
            deleteButton.setOnClickListener(listener);
        }

        private void close() {
            swipeLayout.animateReset();
        }

        private void setSwipeEnabled(boolean enabled) {
            swipeLayout.reset();
            swipeLayout.setSwipeEnabled(enabled);
        }

        private View getDeleteButton() {
            return deleteButton;
        }
    }

    private static class DeleteEvent extends Event {
        public DeleteEvent(StopViewHolder holder) {
            super(holder);
        }
    }

    private static class SwipeEvent extends Event {
        public SwipeEvent(StopViewHolder holder) {
            super(holder);
        }
    }

    private static class ClickEvent extends Event {
        public ClickEvent(StopViewHolder holder) {
            super(holder);
        }
    }

    private static class LongClickEvent extends Event {
        public LongClickEvent(StopViewHolder holder) {
            super(holder);
        }
    }

    /**
     * Carries only the holder; the subclass identifies the kind of event.
     */
    private static class Event {
        private StopViewHolder holder;

        public Event(StopViewHolder holder) {
            this.holder = holder;
        }
    }

    private static class StopDiffUtilCallback extends DiffUtil.Callback {

        List<BookingStop> oldStops;
        List<BookingStop> newStops;
        /**
         * True when the list size crosses the two-stop boundary, for example 2→3 or 3→2 but not
         * 3→4. In that case every kept row reports changed contents and is rebound with the new
         * deletionEnabled value.
         */
        boolean deletionAccessChanged = false;

        public StopDiffUtilCallback(List<BookingStop> oldStops, List<BookingStop> newStops) {
            this.oldStops = oldStops;
            this.newStops = newStops;

            deletionAccessChanged = (getOldListSize() == 2 && getNewListSize() > 2) || (getNewListSize() == 2 && getOldListSize() > 2);
        }

        @Override
        public int getOldListSize() {
            return oldStops.size();
        }

        @Override
        public int getNewListSize() {
            return newStops.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            BookingStop oldStop = oldStops.get(oldItemPosition);
            BookingStop newStop = newStops.get(newItemPosition);
            // Rows count as the same item when their remote ids match.
            return oldStop.getRemoteId() == newStop.getRemoteId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (deletionAccessChanged) {
                return false;
            }

            BookingStop stopOld = oldStops.get(oldItemPosition);
            BookingStop stopNew = newStops.get(newItemPosition);
            // Unless deletionAccessChanged forces a rebind, contents are compared with
            // equalsWithoutType.
            return stopOld.equalsWithoutType(stopNew);
        }
    }

    /**
     * Does not notify the adapter. The booking only affects rows bound after it is set.
     */
    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Booking getBooking() {
        return booking;
    }
}
