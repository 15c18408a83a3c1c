/*
 * Lists places in a RecyclerView, each row showing the place's title above its description,
 * optionally followed by one footer row inflated from a caller-supplied layout. A footer resource
 * id of -1 means no footer. hasStickyFooter, getItemCount and getItemViewType all work from that
 * id and from items.size(). setData swaps the list and redraws every row.
 */
package com.valmelia.booking.lib.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.ui.view.HasStickyFooter;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HasStickyFooter {
    private static final int VIEW_TYPE_PLACE = 0;
    private static final int VIEW_TYPE_STICKY_FOOTER = 1;
    private LayoutInflater layoutInflater;
    private List<? extends Place> items;
    /**
     * The value -1 marks that no footer is shown.
     */
    private int stickyFooterResourceId = -1;

    public PlaceAdapter(List<? extends Place> items, int stickyFooterResourceId) {
        this.items = items;
        this.stickyFooterResourceId = stickyFooterResourceId;
    }

    public PlaceAdapter(List<? extends Place> items) {
        this(items, -1);
    }

    @Override
    public boolean hasStickyFooter() {
        return stickyFooterResourceId != -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // Any view type other than the footer gets the standard place-row layout.
        return viewType != VIEW_TYPE_STICKY_FOOTER
                ? new PlaceViewHolder(layoutInflater.inflate(R.layout.address_list_item, parent, false))
                : new StickyFooterViewHolder(layoutInflater.inflate(stickyFooterResourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder carries no data, so only place rows are bound.
        if (holder instanceof PlaceViewHolder) {
            ((PlaceViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer only when a footer resource was given.
        return items.size() + (hasStickyFooter() ? 1 : 0);
    }

    /**
     * Excludes the footer, giving the real number of places.
     */
    public int getActualItemsCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the last place is the footer. getItemCount includes that slot only
        // when hasStickyFooter is true, so without a footer this position never occurs.
        if (items.size() == position) {
            return VIEW_TYPE_STICKY_FOOTER;
        }

        return VIEW_TYPE_PLACE;
    }

    public Place getItem(int position) {
        return items.get(position);
    }

    public void setData(List<? extends Place> newItems) {
        // A null list becomes an empty one so that size and get remain callable; with a footer
        // configured, the list then shows only the footer.
        items = ObjectUtils.defaultIfNull(newItems, Collections.<Place>emptyList());
        notifyDataSetChanged();
    }

    private class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView specData;

        TextView address;

        private final int defaultAddressGravity;

        PlaceViewHolder(View itemView) {
            super(itemView);

            specData = (TextView) itemView.findViewById(R.id.spec_data);
            address = (TextView) itemView.findViewById(R.id.address);
            // Captured from the freshly inflated layout before any bind changes it, so titled rows
            // can restore it after a recycled holder was centered.
            defaultAddressGravity = address.getGravity();
        }

        void bind(Place place) {
            bind(place.getTitle(), place.getDescription());
        }

        private void bind(String addressTitle, String addressDescription) {
            specData.setText(addressTitle);
            address.setText(addressDescription);
            // A blank title (null, empty or whitespace) hides the title and lets the description
            // fill the row, centered vertically. Otherwise the description wraps its width beside
            // the visible title. Both branches use LinearLayout params, which presume the address
            // view sits in a LinearLayout.
            if (StringUtils.isBlank(addressTitle)) {
                specData.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                address.setLayoutParams(params);
                address.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                specData.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                address.setLayoutParams(params);
                address.setGravity(defaultAddressGravity);
            }
        }
    }

    private static class StickyFooterViewHolder extends RecyclerView.ViewHolder {
        public StickyFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
