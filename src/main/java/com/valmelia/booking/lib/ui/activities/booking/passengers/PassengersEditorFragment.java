/*
 * Lists one row for each allowed passenger count, from 1 up to the limit, marks the chosen row
 * with an icon, and passes the choice on when the select button is pressed. The adapter and the
 * fragment share a BehaviorSubject. Row clicks and every adapter refresh push the chosen number
 * into it, a subscription made in onViewCreated redraws the list with that number, and the select
 * button reads its latest value for the presenter. The result leaves through complete(), which
 * requires the host to be PassengersEditorActivity.
 */
package com.valmelia.booking.lib.ui.activities.booking.passengers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.utils.rx.Transformers;

import rx.subjects.BehaviorSubject;

public class PassengersEditorFragment extends BaseFragment implements PassengersEditorView {

    private static final String ARG_LIMIT = "arg_limit";
    private static final String ARG_COUNT = "arg_count";
    @InjectPresenter
    PassengersEditorPresenter presenter;
    private PassengersAdapter adapter;
    /**
     * Holds the current choice. A BehaviorSubject keeps its last value, so the select button can
     * read it at any time with getValue().
     */
    private BehaviorSubject<Integer> onSelectListener = BehaviorSubject.create();

    public static PassengersEditorFragment newInstance(int selectedCount, int passengersLimit) {
        Bundle bundle = new Bundle();

        bundle.putInt(ARG_COUNT, selectedCount);
        bundle.putInt(ARG_LIMIT, passengersLimit);

        PassengersEditorFragment fragment = new PassengersEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_passengers_editor, container, false);
        injectViews(view);
        return view;
    }

    private void injectViews(View view) {
        RxView.clicks((Button) view.findViewById(R.id.action_select))
                .compose(Transformers.applySingleClick())
                .subscribe(__ -> presenter.select(onSelectListener.getValue()));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation(), R.drawable.divider));
        adapter = new PassengersAdapter(onSelectListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void complete(int selected) {
        ((PassengersEditorActivity) getActivity()).complete(selected);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int passengerLimit = getArguments().getInt(ARG_LIMIT);
        int passengerCount = getArguments().getInt(ARG_COUNT);
        // onViewCreated runs after onCreateView, so the adapter built in injectViews already
        // exists. The limit becomes the row count and the stored count becomes the marked row:
        // with limit 4 and count 2, rows 1 to 4 appear and row 2 is marked.
        adapter.notifyDataSetChanged(passengerLimit, passengerCount);
        onSelectListener
                .compose(Transformers.applySingleClick())
                .subscribe(integer -> adapter.notifyDataSetChanged(passengerLimit, integer));
    }

    static class PassengersAdapter extends RecyclerView.Adapter<PassengersAdapter.PassengerViewHolder> {
        private int selectedItem;
        private int count;
        private BehaviorSubject<Integer> clickSubject;

        public PassengersAdapter(BehaviorSubject<Integer> clickSubject) {
            this.clickSubject = clickSubject;
        }

        /**
         * Replaces the row count and the selection, redraws every row, and then emits the
         * selection into the shared subject. Each refresh therefore also updates the value the
         * select button reads.
         */
        public void notifyDataSetChanged(int count, int selected) {
            this.count = count;
            this.selectedItem = selected;
            notifyDataSetChanged();
            clickSubject.onNext(selected);
        }

        @Override
        public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PassengerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_additional_passenger, parent, false));
        }

        @Override
        public void onBindViewHolder(PassengerViewHolder holder, int position) {
            // Rows are 1-based: position 0 shows and selects 1 passenger, and position 3 shows 4.
            int selected = position + 1;
            holder.bind(selected, selected == this.selectedItem);
            // Each bind adds a click subscription on the row view. A click pushes that row's
            // number into the shared subject.
            RxView.clicks(holder.itemView).subscribe(v -> clickSubject.onNext(selected));
        }

        @Override
        public int getItemCount() {
            return count;
        }

        public static class PassengerViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private ImageView icon;

            public PassengerViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(android.R.id.text1);
                icon = (ImageView) itemView.findViewById(android.R.id.icon);
            }

            public void bind(int count, boolean selected) {
                // count picks the plural form and is also the number formatted into the text.
                textView.setText(itemView.getResources().getQuantityString(R.plurals.passengers, count, count));
                icon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
