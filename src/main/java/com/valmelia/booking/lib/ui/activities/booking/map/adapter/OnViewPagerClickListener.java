package com.valmelia.booking.lib.ui.activities.booking.map.adapter;

/**
 * Click on a pager page, reported with the page position.
 */
public interface OnViewPagerClickListener {
    void onPageClicked(int position);
}
