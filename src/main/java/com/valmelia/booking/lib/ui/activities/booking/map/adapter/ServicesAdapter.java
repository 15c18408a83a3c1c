/*
 * Pager adapter showing one page per booking service, with view creation and binding handed to a
 * ServiceAdapterDelegate while the base class recycles views by position. Each page view is tagged
 * with its position and whether it is active, so setActivePage only touches views whose state
 * actually changes. Response times are cached per pager index so a recycled page is rebound with
 * its value. Progress, error and response-time updates go to the page the given pager currently
 * shows.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.ServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.IServiceView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ServicesAdapter<V extends View & IServiceView> extends ViewPagerAdapter<V> {

    private OnViewPagerClickListener onClickListener;

    private List<BookingService> services = new ArrayList<>();
    private int currentPage;
    private ServiceAdapterDelegate<V> delegate;
    /**
     * Keyed by pager index; setData clears it because indexes then refer to different services.
     */
    private SparseArray<String> responseTimes = new SparseArray<>();

    public ServicesAdapter(ServiceAdapterDelegate<V> delegate) {
        this.delegate = delegate;
    }

    /**
     * The list is held by reference; a null list gives a count of 0 through CollectionUtils.size.
     */
    public void setData(List<BookingService> services) {
        this.services = services;
        responseTimes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(services);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = (View) super.instantiateItem(container, position);
        // The listener is read at click time, so one set after the page was created still receives
        // clicks.
        RxView.clicks(view)
                .map(aVoid -> onClickListener)
                .filter(listener -> listener != null)
                .subscribe(listener -> listener.onPageClicked(position));
        return view;
    }

    @Override
    protected V getView(Context context, V view, int position) {
        if (view == null) {
            view = delegate.createView(context);
        }
        // currentPage starts at 0, so page 0 is bound as active until setActivePage says
        // otherwise.
        boolean active = currentPage == position;
        // redraw compares this tag against currentPage to decide which views to update.
        view.setTag(Tag.create(position, active));
        delegate.bind(view, services.get(position), responseTimes.get(position), active);
        return view;
    }

    public void setActivePage(int activePage) {
        this.currentPage = activePage;
        redraw();
    }

    public void setResponseTime(String responseTime, ViewPager pager) {
        // Uses the pager's current item, which can differ from the active page set through
        // setActivePage.
        int index = pager.getCurrentItem();
        responseTimes.put(index, responseTime);
        V view = getCurrentView(pager);
        if (view != null) {
            view.setResponseTime(responseTime);
        }
    }

    public void setProgress(boolean progress, ViewPager pager) {
        V view = getCurrentView(pager);
        if (view != null) {
            view.setProgress(progress);
        }
    }

    public void setError(boolean error, ViewPager pager) {
        V view = getCurrentView(pager);
        if (view != null) {
            view.setError(error);
        }
    }

    public V getCurrentView(ViewPager pager) {
        // Returns null when no view has been created for that position.
        return mPageViews.get(pager.getCurrentItem());
    }

    private static class Tag {
        static Tag create(int page, boolean active) {
            Tag tag = new Tag();
            tag.page = page;
            tag.active = active;
            return tag;
        }

        int page;
        boolean active;

        void switchState() {
            active = !active;
        }
    }

    //Scan for views that should change their state, and update.
    private void redraw() {
        for (int i = 0; i < mPageViews.size(); i++) {
            View view = mPageViews.get(i);
            Tag tag = (Tag) view.getTag();
            int page = tag.page;
            // Example: moving currentPage from 0 to 2 deactivates the view tagged page 0 and
            // activates the one tagged page 2; the tags of all other views already match and are
            // left alone.
            if ((currentPage == page) != tag.active) {
                tag.switchState();
                ((IServiceView) view).setActive(currentPage == page);
            }
        }
    }

    public BookingService getItem(int currentItem) {
        return services.get(currentItem);
    }

    public void setOnClickListener(OnViewPagerClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
