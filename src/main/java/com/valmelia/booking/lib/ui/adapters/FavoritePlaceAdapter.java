/*
 * Shows a user's saved places in a RecyclerView in three bands: personal places, then prompts to
 * add home, work or a new favourite, then corporate places. setData, and the constructor with
 * empty lists, runs processData. processData sorts the personal list and records which entries are
 * home and work by matching their aliases against the localized home and work strings.
 * getItemCount, getItemViewType and onBindViewHolder all derive positions from that state. Bound
 * rows push clicks as Event objects into one shared subject, and the public listener methods
 * filter that subject by event class and type, while swipes go to a separate subject.
 */
package com.valmelia.booking.lib.ui.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.utils.rx.RxSwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class FavoritePlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_PERSONAL_ADDRESS = 0;
    private static final int ITEM_VIEW_TYPE_CORPORATE_ADDRESS = 1;
    /**
     * The three add-prompt types share newAddressLayout and differ only in caption and in the
     * click event they send.
     */
    private static final int ITEM_VIEW_TYPE_ADD_HOME = 4;
    private static final int ITEM_VIEW_TYPE_ADD_NEW_ADDRESSES = 5;
    private static final int ITEM_VIEW_TYPE_ADD_WORK = 6;
    /**
     * Caller-supplied layout resources: addressLayout for personal and corporate rows,
     * newAddressLayout for the add prompts.
     */
    private final int addressLayout;
    private final int newAddressLayout;
    /**
     * Localized strings compared case-insensitively with each place's alias to pick out home and
     * work.
     */
    private String homeTitle;
    private String workTitle;
    /**
     * When true, corporate rows get no edit click handler.
     */
    private boolean disableCorporateClicks;

    private List<? extends Place> personalAddresses = new ArrayList<>();
    private List<? extends Place> corporateAddresses = new ArrayList<>();

    /**
     * Shared by all click sources; as a BehaviorSubject it replays the most recent event to each
     * new subscriber, so a listener that subscribes late can still receive the last click if it
     * passes its filter.
     */
    private BehaviorSubject<Event> clickSubject = BehaviorSubject.create();
    private BehaviorSubject<Pair<SwipeLayout, View>> swipeSubject = BehaviorSubject.create();

    /**
     * Set by findHomeAndWork; while null, an add-home (or add-work) prompt row is shown.
     */
    private Place home;
    private Place work;

    private LayoutInflater layoutInflater;

    /**
     * When false, hasWork reports true even without a work place, so no add-work row ever appears.
     */
    private boolean showAddWork;


    public FavoritePlaceAdapter(Context context, int addressLayout, int newAddressLayout,
                                boolean disableCorporateClicks, boolean showAddWork) {
        homeTitle = context.getString(R.string.home);
        workTitle = context.getString(R.string.work);
        this.addressLayout = addressLayout;
        this.newAddressLayout = newAddressLayout;
        this.disableCorporateClicks = disableCorporateClicks;
        this.showAddWork = showAddWork;

        // Starting from empty lists leaves home and work null, so a fresh adapter shows only the
        // prompt rows: 3 with showAddWork, 2 without.
        processData(new ArrayList<Place>(), new ArrayList<Place>());
    }

    /**
     * The instanceof check is needed because PlaceEvent and AddressEvent reuse the type numbers 1
     * and 2, so the type alone cannot tell them apart.
     */
    public Observable<Place> getPlaceClickListener() {
        return clickSubject
                .filter((event) -> event instanceof PlaceEvent && event.type == PlaceEvent.EDIT)
                .map((event) -> ((PlaceEvent) event).place);
    }

    /**
     * Same filtering as getPlaceClickListener, but for delete-button clicks.
     */
    public Observable<Place> getPlaceDeleteListener() {
        return clickSubject
                .filter((event) -> event instanceof PlaceEvent && event.type == PlaceEvent.DELETE)
                .map((event) -> ((PlaceEvent) event).place);
    }

    /**
     * Emits the swiped row's SwipeLayout paired with its delete button each time an address row is
     * swiped.
     */
    public BehaviorSubject<Pair<SwipeLayout, View>> getSwipeListener() {
        return swipeSubject;
    }

    /**
     * Emits null for each click on the add-new-favourite prompt; only the fact that a click
     * happened is passed on.
     */
    public Observable<Void> getCustomAddressClickListener() {
        return clickSubject
                .filter((event) -> event instanceof AddressEvent && ((AddressEvent) event).type == AddressEvent.CUSTOM)
                .map(new Func1<Event, Void>() {
                    @Override
                    public Void call(Event event) {
                        return null;
                    }
                });
    }

    /**
     * Emits null for each click on the add-home prompt.
     */
    public Observable<Void> getHomeAddressClickListener() {
        return clickSubject
                .filter((event) -> event instanceof AddressEvent && ((AddressEvent) event).type == AddressEvent.HOME)
                .map(new Func1<Event, Void>() {
                    @Override
                    public Void call(Event event) {
                        return null;
                    }
                });
    }

    /**
     * Emits null for each click on the add-work prompt.
     */
    public Observable<Void> getWorkAddressClickListener() {
        return clickSubject
                .filter((event) -> event instanceof AddressEvent && ((AddressEvent) event).type == AddressEvent.WORK)
                .map(new Func1<Event, Void>() {
                    @Override
                    public Void call(Event event) {
                        return null;
                    }
                });
    }

    /**
     * Stores both lists and sorts the personal list in place: home first, then work, then the rest
     * by alias in natural String order. If the strings are Home and Work, the aliases Bank, Work,
     * Aunt, Home sort to Home, Work, Aunt, Bank.
     */
    private void processData(List<? extends Place> personalAddresses, List<? extends Place> corporateAddresses) {
        this.personalAddresses = personalAddresses;
        this.corporateAddresses = corporateAddresses;
        Collections.sort(personalAddresses, (place, place2) -> {
            if (isHome(place)) {
                return isHome(place2) ? 0 : -1;
            }

            if (isHome(place2)) {
                return 1;
            }

            if (isWork(place)) {
                return isWork(place2) ? 0 : -1;
            }

            if (isWork(place2)) {
                return 1;
            }

            return place.getAlias().compareTo(place2.getAlias());
        });

        findHomeAndWork(personalAddresses);
    }

    /**
     * With duplicate matches the last one in sorted order wins. A category not found resets its
     * field to null so that a value from an earlier setData does not linger.
     */
    private void findHomeAndWork(List<? extends Place> personalAddresses) {
        boolean foundHome = false, foundWork = false;

        for (Place address : personalAddresses) {
            if (isHome(address)) {
                home = address;
                foundHome = true;
            } else if (isWork(address)) {
                work = address;
                foundWork = true;
            }
        }

        if (!foundHome) {
            home = null;
        }

        if (!foundWork) {
            work = null;
        }
    }

    private boolean isWork(Place address) {
        return workTitle.equalsIgnoreCase(address.getAlias());
    }

    private boolean isHome(Place address) {
        return homeTitle.equalsIgnoreCase(address.getAlias());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused for every later
        // holder.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        switch (viewType) {
        case ITEM_VIEW_TYPE_PERSONAL_ADDRESS:
        case ITEM_VIEW_TYPE_CORPORATE_ADDRESS:
            // Personal and corporate rows share one layout and holder type; onBindViewHolder tells
            // them apart by view type.
            return new AddressViewHolder(layoutInflater.inflate(addressLayout, parent,
                    false));
        case ITEM_VIEW_TYPE_ADD_HOME:
        case ITEM_VIEW_TYPE_ADD_NEW_ADDRESSES:
        case ITEM_VIEW_TYPE_ADD_WORK:
            return new AddViewHolder(layoutInflater.inflate(newAddressLayout, parent,
                    false));
        default:
            throw new IllegalArgumentException("Incorrect item view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured once so the click lambda below uses the type this row was bound with.
        final int itemViewType = getItemViewType(position);
        if (holder instanceof AddressViewHolder) {
            Place address;
            if (itemViewType == ITEM_VIEW_TYPE_PERSONAL_ADDRESS) {
                address = personalAddresses.get(position);
            } else {
                // Corporate rows start after the personal rows, the prompt rows and the add-new
                // row. With 3 personal places and both home and work missing, the shift is 1 + 3 +
                // 2 = 6, so position 6 maps to corporate index 0.
                int corporateShift = 1 + personalAddresses.size() + specialFavoritesCount();
                address = corporateAddresses.get(position - corporateShift);
            }
            AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            addressViewHolder.bind(address);

            // Edit clicks are always wired for personal rows, and for corporate rows only when
            // disableCorporateClicks is false; contains relies on Place equality.
            if (!corporateAddresses.contains(address) || !disableCorporateClicks) {
                RxView.clicks(addressViewHolder.clickableView)
                        .subscribe((aVoid) -> clickSubject.onNext(new PlaceEvent(address, PlaceEvent.EDIT)));
            }


            // The delete button and swipe layout may be absent from the supplied layout, hence the
            // null checks.
            if (addressViewHolder.deleteButton != null) {
                RxView.clicks(addressViewHolder.deleteButton)
                        .subscribe((aVoid) -> clickSubject.onNext(new PlaceEvent(address, PlaceEvent.DELETE)));
            }

            if (addressViewHolder.swipeLayout != null) {
                // Holders are recycled, so leftover swipe state is reset and swiping is set again
                // for each row; corporate rows cannot be swiped.
                addressViewHolder.swipeLayout.reset();
                addressViewHolder.swipeLayout.setSwipeEnabled( !corporateAddresses.contains(address));
                RxSwipeLayout.swipes(addressViewHolder.swipeLayout).subscribe((aVoid) -> swipeSubject.onNext(new Pair<>(addressViewHolder.swipeLayout, addressViewHolder.deleteButton)));
            }
        } else if (holder instanceof AddViewHolder) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            switch (itemViewType) {
            case ITEM_VIEW_TYPE_ADD_HOME:
                addViewHolder.setCaption(R.string.add_home);
                break;
            case ITEM_VIEW_TYPE_ADD_NEW_ADDRESSES:
                addViewHolder.setCaption(R.string.add_new_favorite);
                break;
            case ITEM_VIEW_TYPE_ADD_WORK:
                addViewHolder.setCaption(R.string.add_work);
                break;
            default:
                break;
            }

            // The view type captured at bind time decides which AddressEvent a click on this
            // prompt sends.
            RxView.clicks(addViewHolder.getActionView()).subscribe((aVoid) -> {
                if (itemViewType == ITEM_VIEW_TYPE_ADD_HOME) {
                    clickSubject.onNext(new AddressEvent(AddressEvent.HOME));
                } else if (itemViewType == ITEM_VIEW_TYPE_ADD_WORK) {
                    clickSubject.onNext(new AddressEvent(AddressEvent.WORK));
                } else if (itemViewType == ITEM_VIEW_TYPE_ADD_NEW_ADDRESSES) {
                    clickSubject.onNext(new AddressEvent(AddressEvent.CUSTOM));
                }
            });
        }
    }

    /**
     * Indexes only the personal list, so it is meaningful only for positions 0 to
     * personalAddresses.size() - 1.
     */
    public Place getItem(int position) {
        return personalAddresses.get(position);
    }

    @Override
    public int getItemCount() {
        // Personal rows, corporate rows, the single add-new row, and zero to two add-home or
        // add-work rows.
        return personalAddresses.size() + corporateAddresses.size() + 1 + specialFavoritesCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Personal rows always come first, at indices matching the sorted personal list.
        if (position < personalAddresses.size()) {
            return ITEM_VIEW_TYPE_PERSONAL_ADDRESS;
        }

        int specialFavoritesCount = specialFavoritesCount();
        // The add-new row follows the prompt rows: with 3 personal places it sits at position 3
        // when nothing is missing, and at position 5 when both home and work are missing.
        if (position == specialFavoritesCount + personalAddresses.size()) {
            return ITEM_VIEW_TYPE_ADD_NEW_ADDRESSES;
        }

        //if home is not set, "add home" takes this slot and "add work" follows; otherwise "add work" takes it
        if (position == personalAddresses.size()) {
            if (!hasHome()) {
                return ITEM_VIEW_TYPE_ADD_HOME;
            } else {
                return ITEM_VIEW_TYPE_ADD_WORK;
            }
        }

        // A second prompt row exists only when both home and work are missing, and it is then add
        // work.
        if (position == personalAddresses.size() + 1) {
            if (!hasWork()) {
                return ITEM_VIEW_TYPE_ADD_WORK;
            }
        }

        // Every position after the add-new row.
        return ITEM_VIEW_TYPE_CORPORATE_ADDRESS;
    }

    private boolean hasHome() {
        return home != null;
    }

    private boolean hasWork() {
        // A missing work place counts as missing only when showAddWork is true.
        return work != null || !showAddWork;
    }

    /**
     * Replaces both lists, redraws the whole list, and returns the number of add-home and add-work
     * rows now shown.
     */
    public int setData(List<? extends Place> personalAddresses, List<? extends Place> corporateAddresses) {
        processData(personalAddresses, corporateAddresses);
        notifyDataSetChanged();
        return specialFavoritesCount();
    }

    private int specialFavoritesCount() {
        int result = 0;
        if (!hasHome()) {
            result++;
        }

        if (!hasWork()) {
            result++;
        }

        return result;
    }

    private static class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView aliasView;
        TextView addressView;
        View deleteButton;
        View clickableView;
        SwipeLayout swipeLayout;

        public AddressViewHolder(View view) {
            super(view);
            aliasView = (TextView) view.findViewById(R.id.alias);
            addressView = (TextView) view.findViewById(R.id.address);
            // findViewById yields null when the layout lacks these ids, which onBindViewHolder
            // checks for.
            deleteButton = view.findViewById(R.id.delete_button);
            clickableView = view.findViewById(R.id.clickable_view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        }

        public void bind(Place address) {
            aliasView.setText(address.getAlias());
            addressView.setText(address.getAddressReference().getAddress());
        }
    }

    private static class AddViewHolder extends RecyclerView.ViewHolder {
        private Button actionView;

        public AddViewHolder(View view) {
            super(view);
            actionView = (Button) view.findViewById(R.id.action);
        }

        /**
         * Exposed so onBindViewHolder can attach the click stream for the prompt.
         */
        public View getActionView() {
            return actionView;
        }

        public void setCaption(int captionResId) {
            actionView.setText(captionResId);
        }
    }

    /**
     * The meaning of type depends on the subclass, and the values of the two subclasses overlap.
     */
    private static class Event {
        int type;
    }

    private static class PlaceEvent extends Event {
        static final int EDIT = 1;
        static final int DELETE = 2;

        Place place;

        public PlaceEvent(Place address, int type) {
            this.place = address;
            this.type = type;
        }
    }

    private static class AddressEvent extends Event {

        static final int CUSTOM = 3;
        static final int HOME = 1;
        static final int WORK = 2;

        AddressEvent(int type) {
            this.type = type;
        }
    }
}
