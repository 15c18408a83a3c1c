/*
 * Lists a booking's references in a RecyclerView. Each row shows the capitalized type name, plus
 * the value when there is one, and rows whose reference is in the bad set are flagged through
 * FieldManager. When the adapter is editable, taps are published as adapter positions on a subject
 * that callers subscribe to through getClickObservable. Callers replace the list or the bad set
 * wholesale, and each replacement refreshes every row.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.utils.FieldManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BookingDetailsReferencesAdapter extends RecyclerView.Adapter<BookingDetailsReferencesAdapter.ReferenceViewHolder> {

    /**
     * The caller's list is held by reference, not copied. getItemCount uses CollectionUtils.size,
     * which counts a null list as empty.
     */
    private List<Reference> data = new ArrayList<>();
    /**
     * Membership relies on Reference equality, and onBindViewHolder checks it for each row.
     */
    private Set<Reference> badReferences = new HashSet<>();
    /**
     * A PublishSubject delivers only the taps that happen after a subscriber attaches.
     */
    private PublishSubject<Integer> clickSubject = PublishSubject.create();
    /**
     * Fixed at construction and read only when holders are created, so it controls whether any row
     * is clickable.
     */
    private boolean editable;

    public BookingDetailsReferencesAdapter(boolean editable) {
        this.editable = editable;
    }

    public Observable<Integer> getClickObservable() {
        return clickSubject.asObservable();
    }

    @Override
    public ReferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.v_confirmation_reference_item, parent, false);
        ReferenceViewHolder holder = new ReferenceViewHolder(view);
        if (editable) {
            // Subscribed once per holder so rebinding does not stack click handlers
            RxView.clicks(holder.itemView).subscribe((aVoid) -> {
                int position = holder.getAdapterPosition();
                // A holder removed or pending layout reports NO_POSITION, and such taps are
                // dropped instead of emitting a stale index.
                if (position != RecyclerView.NO_POSITION) {
                    clickSubject.onNext(position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ReferenceViewHolder holder, int position) {
        Reference item = getItem(position);
        holder.bind(item, badReferences.contains(item));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(data);
    }

    @Override
    public long getItemId(int position) {
        // The reference's remote id serves as the item id.
        return getItem(position).getRemoteId();
    }

    private Reference getItem(int position) {
        return data.get(position);
    }

    /**
     * Passing false keeps existing error flags across a data change. Passing true empties the set
     * currently held, which may be the one a caller passed to updateBadReferences.
     */
    public void notifyDataSetChanged(List<Reference> data, boolean clearBadReferences) {
        this.data = data;
        if (clearBadReferences) {
            badReferences.clear();
        }
        notifyDataSetChanged();
    }

    public void updateBadReferences(Set<Reference> badReferences) {
        // The caller's set is held directly, so later changes to it show up on the next bind.
        this.badReferences = badReferences;
        notifyDataSetChanged();
    }

    public static class ReferenceViewHolder extends RecyclerView.ViewHolder {

        private TextView referenceTextView;
        private FieldManager referenceFieldManager;
        private View iconReferenceError;
        private View iconReferenceEmpty;

        public ReferenceViewHolder(View itemView) {
            super(itemView);
            referenceTextView = (TextView) itemView.findViewById(R.id.confirmation_reference);
            iconReferenceError = itemView.findViewById(R.id.icon_reference_error);
            iconReferenceEmpty = itemView.findViewById(R.id.icon_reference_empty);
            // One FieldManager is built per holder around the text view and both status icons,
            // then reused on every bind.
            referenceFieldManager = FieldManager.create(referenceTextView, true, iconReferenceEmpty, iconReferenceError);
        }

        /**
         * A filled reference reads "Type — value" in the normal text color, for example "Cost
         * centre — 42". An empty one shows only the type name in the link color. The field
         * manager's default color is then updated before setError applies the bad-reference state.
         */
        public void bind(Reference reference, boolean isBadReference) {
            if (StringUtils.isNotEmpty(reference.getValue())) {
                referenceTextView.setText(String.format("%s — %s", WordUtils.capitalize(reference.getReferenceType().getName()),
                        reference.getValue()));
                referenceTextView.setTextColor(ContextCompat.getColor(referenceTextView.getContext(), R.color.brownish_grey));
            } else {
                referenceTextView.setText(WordUtils.capitalize(reference.getReferenceType().getName()));
                referenceTextView.setTextColor(ContextCompat.getColor(referenceTextView.getContext(), R.color.link_selector));
            }
            referenceFieldManager.updateDefaultTextColor();
            referenceFieldManager.setError(isBadReference);
        }
    }
}
