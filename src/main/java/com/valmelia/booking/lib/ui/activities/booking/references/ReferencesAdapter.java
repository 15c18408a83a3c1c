/*
 * Backs a selectable list of Reference items with an optional text filter. update copies the items
 * into a value-sorted master list and clears the filter. setFilter rebuilds the shown subset from
 * that list and redraws. After each rebuild the adapter emits either the shown count or an empty
 * event, and a tap on a row emits the tapped reference. Because these are BehaviorSubjects, a new
 * subscriber first receives the latest value. The selected reference only decides which row shows
 * its selection image.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Reference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ReferencesAdapter extends RecyclerView.Adapter<ReferencesAdapter.ReferenceViewHolder> {

    /**
     * originalData holds every item from the last update, and filteredData is the subset on
     * screen, indexed by adapter position.
     */
    private ArrayList<Reference> originalData = new ArrayList<>();
    private ArrayList<Reference> filteredData = new ArrayList<>();
    private String filter;

    private Reference selected;

    private BehaviorSubject<Reference> onReferenceSelectListener = BehaviorSubject.create();
    private BehaviorSubject<Integer> onFilteredDataShownListener = BehaviorSubject.create();
    private BehaviorSubject<Void> onEmptyListShownListener = BehaviorSubject.create();


    public BehaviorSubject<Integer> getOnFilteredDataShownListener() {
        return onFilteredDataShownListener;
    }

    public Observable<Reference> getOnReferenceSelectListener() {
        return onReferenceSelectListener;
    }

    public BehaviorSubject<Void> getOnEmptyListShownListener() {
        return onEmptyListShownListener;
    }


    public void update(List<Reference> data, Reference selected) {
        this.selected = selected;
        // Sorts the caller's list in place by value. String.compareTo is case-sensitive, so
        // "Gamma" comes before "alpha".
        Collections.sort(data, ((lhv, rhv) -> lhv.getValue().compareTo(rhv.getValue())));
        originalData.clear();
        for (Reference reference : data) {
            originalData.add(reference);
        }

        // Clearing the filter rebuilds filteredData from the new items and fires exactly one count
        // or empty event.
        setFilter(null);
    }

    public void update(Reference reference) {
        this.selected = reference;
        notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        filterData();
        notifyDataSetChanged();
    }

    private void filterData() {
        filteredData.clear();
        for (Reference reference : originalData) {
            // Example: with the items "Beta", "Gamma" and "alpha", the filter "A" matches all
            // three because both sides are lower-cased, and 3 is emitted. The filter "x" matches
            // none, and the empty event fires.
            if (matches(reference.getValue())) {
                add(reference);
            }
        }
        if (isFilterSubmitted()) {
            Collections.sort(filteredData, ((lhv, rhv) -> lhv.getValue().compareTo(rhv.getValue())));
        }
        if (filteredData.size() > 0) {
            onFilteredDataShownListener.onNext(filteredData.size());
        } else {
            onEmptyListShownListener.onNext(null);
        }
    }

    private void add(Reference item) {
        filteredData.add(item);
    }

    private boolean matches(String text) {
        // A null, empty or whitespace-only filter counts as no filter and lets every item through.
        if (!isFilterSubmitted()) {
            return true;
        } else {
            return text.toLowerCase().contains(filter.toLowerCase());
        }
    }

    private boolean isFilterSubmitted() {
        return StringUtils.isNotBlank(filter);
    }

    @Override
    public ReferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ReferenceViewHolder(inflater.inflate(R.layout.v_reference_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ReferenceViewHolder holder, int position) {
        Reference data = filteredData.get(position);
        // Selection is compared by value, and selected must be non-null here, or getValue throws.
        holder.bind(data, data.getValue().equals(selected.getValue()));
        // Each bind subscribes to clicks on the row view, so a tap emits the reference currently
        // bound to that position.
        RxView.clicks(holder.itemView).subscribe(v -> onReferenceSelectListener.onNext(data));
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    static class ReferenceViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView chooserStatus;

        ReferenceViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.reference);
            chooserStatus = itemView.findViewById(R.id.selection_view);
        }

        void bind(Reference reference, boolean selected) {
            name.setText(reference.getValue());
            // INVISIBLE rather than GONE keeps the image's space, so rows line up whether or not
            // they are selected.
            chooserStatus.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
