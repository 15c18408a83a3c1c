/*
 * Merges a wrapped adapter's rows with header rows, which a SparseArray keys by their final
 * position, and adds an optional progress footer as the last row. setSections computes each
 * header's position once, and sectionedPositionToPosition maps any other row back to the wrapped
 * adapter by counting the headers at or before it. View types split into header, footer and the
 * wrapped adapter's own types shifted by VIEW_TYPE_OFFSET, and creating and binding the wrapped
 * adapter's rows is passed back to it. An observer on the wrapped adapter turns each of its change
 * events into a full refresh.
 */
package com.valmelia.booking.lib.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmelia.booking.lib.utils.Utilities;

import java.util.Arrays;

/**
 * Wraps an adapter and inserts a titled header row before each section. A section starts at a
 * position of the wrapped adapter, so sections at 0 and 3 put headers before wrapped rows 0 and 3.
 * With a footer, a progress row can be shown after the last row.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Added to the wrapped adapter's view types so they never clash with the two above.
     */
    private static final int VIEW_TYPE_OFFSET = 2;
    private static final int FOOTER_PADDING_DP = 8;

    private final LayoutInflater layoutInflater;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter baseAdapter;
    private final boolean hasFooter;
    /**
     * Set by setFooterVisible, but the footer row only counts while hasFooter is also true.
     */
    private boolean footerVisible;
    /**
     * Keyed by the header's position in this adapter.
     */
    private final SparseArray<Section> sections = new SparseArray<>();

    public static class Section {
        private final int firstPosition;
        private final CharSequence title;
        /**
         * The header's position in this adapter, written by setSections as firstPosition plus the
         * number of sections sorted before it.
         */
        private int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                              RecyclerView.Adapter baseAdapter, boolean hasFooter) {
        this.layoutInflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        this.hasFooter = hasFooter;
        // Any change in the wrapped adapter moves the headers, so everything is redrawn.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces all sections. They may come in any order.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        // Sorting a copy leaves the caller's array order alone, but the Section objects are shared
        // and get their sectionedPosition written.
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, (o1, o2) -> Integer.compare(o1.firstPosition, o2.firstPosition));
        // Example: sections at 0 and 3 get header positions 0 and 4, so wrapped row 3 lands at 5.
        // Two sections with the same firstPosition give two adjacent headers.
        for (int i = 0; i < sorted.length; i++) {
            // Every earlier header shifts this one down by a row.
            sorted[i].sectionedPosition = sorted[i].firstPosition + i;
            sections.put(sorted[i].sectionedPosition, sorted[i]);
        }
        notifyDataSetChanged();
    }

    /**
     * Only has an effect when the adapter was built with a footer.
     */
    public void setFooterVisible(boolean visible) {
        if (footerVisible != visible) {
            footerVisible = visible;
            notifyDataSetChanged();
        }
    }

    /**
     * The wrapped adapter's position for a row of this adapter, or RecyclerView.NO_POSITION for a
     * header or the footer.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSection(sectionedPosition) || isFooter(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        // SparseArray keeps its keys in ascending order, so the loop counts the headers at or
        // before this row and stops at the first one after it. Example with headers at 0 and 4:
        // row 5 counts both and maps to 3, and row 2 counts one and maps to 1.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.keyAt(i) > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    private boolean isSection(int position) {
        return sections.get(position) != null;
    }

    private boolean isFooterShown() {
        return hasFooter && footerVisible;
    }

    private boolean isFooter(int position) {
        // The footer always comes after every header and wrapped row.
        return isFooterShown() && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // Example: 10 wrapped rows, 2 sections and a shown footer give 13 rows.
        return baseAdapter.getItemCount() + sections.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isSection(position)) {
            return VIEW_TYPE_SECTION;
        }
        if (isFooter(position)) {
            return VIEW_TYPE_FOOTER;
        }
        // Wrapped types are shifted up, so a wrapped type 0 becomes 2 and can't be taken for a
        // header or footer. onCreateViewHolder shifts it back.
        return baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + VIEW_TYPE_OFFSET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SECTION) {
            return new SectionViewHolder(layoutInflater.inflate(sectionResourceId, parent, false), textResourceId);
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterViewHolder(createFooterView(parent.getContext()));
        }
        // Only types 2 and above reach this line, so the wrapped adapter gets back the type it
        // reported.
        return baseAdapter.onCreateViewHolder(parent, viewType - VIEW_TYPE_OFFSET);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not by view type. A header holder gets the title of the
        // section stored at exactly this position, and a footer holder needs no binding.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else if (!(holder instanceof FooterViewHolder)) {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    private static View createFooterView(Context context) {
        int padding = Utilities.px(context, FOOTER_PADDING_DP);
        FrameLayout footer = new FrameLayout(context);
        // Uses RecyclerView.LayoutParams because the view becomes a row of the RecyclerView, and
        // full width lets the progress bar centre across the list.
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setPadding(padding, padding, padding, padding);
        footer.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return footer;
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View itemView, int textResourceId) {
            super(itemView);
            // The header layout is expected to hold a TextView with this id.
            title = (TextView) itemView.findViewById(textResourceId);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
