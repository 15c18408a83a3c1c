/*
 * Shows every bookable extra in a list and lets the user select extras and set counts. All logic
 * lives in `BookingExtrasPresenter`; this fragment only forwards input to it and renders what it
 * sends back through `BookingExtrasView`. Row clicks travel from the adapter through a shared
 * `BehaviorSubject` to the presenter. Numerous extras are routed to
 * `BookingExtrasCountPickerActivity`, and its result goes back to the presenter. The presenter
 * answers with `showData` for a full refresh or `update` for one row, and `complete` passes the
 * final selection up to `BookingExtrasActivity`.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.extras.countpicker.BookingExtrasCountPickerActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import rx.subjects.BehaviorSubject;

public class BookingExtrasFragment extends BaseFragment implements BookingExtrasView {

    private static final String ARG_BOOKING_EXTRAS = "arg_booking_extras";
    /**
     * Request code that tags results coming back from the count picker in `onActivityResult`.
     */
    private static final int REQUEST_CODE_COUNT = 1;
    @Inject
    private BookingDataBaseHelper dbHelper;
    private BookingExtrasAdapter adapter;
    @InjectPresenter
    BookingExtrasPresenter presenter;
    /**
     * Shared channel between the adapter and the fragment. Each item is (extra, requested selected
     * state), emitted by row and count clicks.
     */
    private BehaviorSubject<Pair<BookingExtra, Boolean>> onExtraSelectedListener = BehaviorSubject.create();

    public static BookingExtrasFragment newInstance(ArrayList<BookingExtraValue> extraValues) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_BOOKING_EXTRAS, extraValues);
        BookingExtrasFragment fragment = new BookingExtrasFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the database helper to the presenter before `onViewCreated` asks it to load
        // extras. The `presenter` field must already be set when this line runs.
        presenter.init(dbHelper);
    }

    @Override
    public void openChooserCountDialog(BookingExtra extra) {
        startActivityForResult(BookingExtrasCountPickerActivity.intent(getActivity(), extra), REQUEST_CODE_COUNT);
        getBaseActivity().overridePendingTransition(R.transition.slide_up, R.transition.not_move);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_COUNT:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the edited extra under `"data"`, and the presenter
                    // decides from its count whether the extra stays selected. A cancelled picker
                    // changes nothing.
                    presenter.onBookingExtraCountSet((BookingExtra) data.getParcelableExtra("data"));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_booking_extras, container, false);

        RecyclerView list = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), layoutManager.getOrientation(), R.drawable.divider);
        list.addItemDecoration(itemDecoration);
        adapter = new BookingExtrasAdapter(onExtraSelectedListener);
        list.setAdapter(adapter);

        // `BooleanUtils.isTrue` maps a null second value to false, so a null is treated as a
        // deselect request.
        onExtraSelectedListener.compose(Transformers.applySingleClick())
                .subscribe(e -> presenter.onBookingExtraClick(e.first, BooleanUtils.isTrue(e.second)));

        // The confirm button asks the presenter to finish with its current selection.
        RxView.clicks(view.findViewById(R.id.action_select))
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> presenter.complete());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The extras passed in by the activity seed the presenter's initial selection and counts.
        presenter.onViewCreated(getArguments().getParcelableArrayList(ARG_BOOKING_EXTRAS));
    }

    @Override
    public void showData(List<BookingExtra> extras, List<BookingExtra> selectedExtras) {
        adapter.notifyDataSetChanged(extras, selectedExtras);
    }

    /**
     * Called by the presenter with its final selection. It assumes the host is a
     * `BookingExtrasActivity`.
     */
    @Override
    public void complete(List<BookingExtra> selectedExtras) {
        ((BookingExtrasActivity) getActivity()).onSelect(selectedExtras);
    }

    @Override
    public void update(BookingExtra extra, boolean selected) {
        adapter.update(extra, selected);
    }

    /**
     * Keeps `extras` and `viewModels` index-aligned: position i in both describes the same row.
     * `viewModels` holds the selected flag shown for each row.
     */
    public static class BookingExtrasAdapter extends RecyclerView.Adapter<BookingExtrasAdapter.BookingExtraViewHolder> {
        private List<BookingExtra> extras;
        private List<BookingExtraViewModel> viewModels = new ArrayList<>();
        private BehaviorSubject<Pair<BookingExtra, Boolean>> onExtraSelectedListener;

        public BookingExtrasAdapter(@NonNull BehaviorSubject<Pair<BookingExtra, Boolean>> onExtraSelectedListener) {
            this.onExtraSelectedListener = onExtraSelectedListener;
        }

        @Override
        public BookingExtraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookingExtraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_booking_extra, parent, false));
        }

        @Override
        public void onBindViewHolder(BookingExtraViewHolder holder, int position) {
            final BookingExtraViewModel viewModel = viewModels.get(position);
            holder.bind(viewModel);

            // Tapping a row asks for the opposite of the state it was bound with. For example, a
            // row bound as unselected emits (extra, true).
            RxView.clicks(holder.itemView)
                    .subscribe(aVoid -> onExtraSelectedListener.onNext(new Pair<>(extras.get(holder.getAdapterPosition()), !viewModel.selected)));
            // Tapping the count area always asks for selected = true. For a numerous extra, that
            // makes the presenter reopen the count picker.
            RxView.clicks(holder.countContainer)
                    .subscribe(aVoid -> onExtraSelectedListener.onNext(new Pair<>(extras.get(holder.getAdapterPosition()), true)));
        }

        @Override
        public int getItemCount() {
            // `CollectionUtils.size` returns 0 for a null list, so the list can be counted before
            // any data arrives.
            return CollectionUtils.size(viewModels);
        }

        /**
         * Rebuilds every row. Selection is matched with `List.contains`, which relies on
         * `BookingExtra.equals`.
         */
        public void notifyDataSetChanged(List<BookingExtra> extras, List<BookingExtra> selectedExtras) {
            this.extras = extras;
            viewModels.clear();
            for (BookingExtra extra : extras) {
                viewModels.add(create(extra, selectedExtras.contains(extra)));
            }
            notifyDataSetChanged();
        }

        public void update(BookingExtra extra, boolean selected) {
            // The extra must already be in `extras`. `indexOf` uses `equals` and returns -1 when
            // there is no match, in which case `set` throws. Both lists are replaced at the same
            // index so they stay aligned, and only that row is redrawn.
            int index = extras.indexOf(extra);

            BookingExtraViewModel viewModel = create(extra, selected);

            viewModels.set(index, viewModel);
            extras.set(index, extra);

            notifyItemChanged(index);
        }

        BookingExtraViewModel create(BookingExtra extra, boolean selected) {
            return new BookingExtraViewModel(extra, selected);
        }

        static class BookingExtraViewModel {
            BookingExtra extra;
            boolean selected;

            public BookingExtraViewModel(BookingExtra extra, boolean selected) {
                this.extra = extra;
                this.selected = selected;
            }
        }

        static class BookingExtraViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private TextView count;
            private ViewGroup countContainer;
            private ImageView selectedIcon;

            public BookingExtraViewHolder(View view) {
                super(view);
                selectedIcon = view.findViewById(android.R.id.icon);
                name = view.findViewById(R.id.name);
                count = view.findViewById(R.id.count);
                countContainer = view.findViewById(R.id.count_container);
            }

            public void bind(BookingExtraViewModel viewModel) {
                BookingExtra extra = viewModel.extra;
                // `INVISIBLE` rather than `GONE` keeps the icon's space, so row layout does not
                // shift when selection changes.
                selectedIcon.setVisibility(viewModel.selected ? View.VISIBLE : View.INVISIBLE);
                name.setText(extra.getName());
                count.setText(this.count.getResources().getString(R.string.booking_extra_non_zero, extra.getCount()));
                // The count is shown only for numerous extras with a positive count. For example,
                // a numerous extra with count 3 shows it; one with count 0, or any non-numerous
                // extra, hides the container.
                countContainer.setVisibility(!extra.isNumerous() || extra.getCount() <= 0 ? View.GONE : View.VISIBLE);
            }
        }
    }
}
