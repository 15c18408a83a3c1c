package com.valmelia.booking.lib.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valmelia.booking.lib.model.Place;

import java.util.List;

/**
 * PlaceAdapter whose footer row can be switched on and off after creation.
 */
public class SpecialAddressAdapter extends PlaceAdapter {
    /**
     * -1 means no footer.
     */
    private int stickyFooterResourceId = -1;

    public SpecialAddressAdapter(List<? extends Place> items) {
        super(items);
    }

    public void setStickyFooterResourceId(int stickyFooterResourceId) {
        this.stickyFooterResourceId = stickyFooterResourceId;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStickyFooter() {
        return stickyFooterResourceId != -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer row sits right after the places, so its type is the one at that position.
        if (hasStickyFooter() && viewType == getItemViewType(getActualItemsCount())) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(stickyFooterResourceId, parent, false)) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
