/*
 * Base pager adapter that recycles page views: a destroyed page's view goes into a pool, and the
 * next instantiateItem takes one out and passes it to the subclass's getView for rebinding.
 * mPageViews maps each position to the view last created for it. Returning POSITION_NONE makes
 * notifyDataSetChanged destroy and recreate every page.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ViewPagerAdapter<V extends View> extends PagerAdapter {

    protected SparseArray<V> mPageViews = new SparseArray<>();
    private Set<V> mPageViewPool = new HashSet<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passes null when the pool is empty, which tells getView to create a new view.
        final V view = getView(container.getContext(), pullViewFromPool(), position);
        mPageViews.put(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position rather than using the object argument.
        final V view = mPageViews.get(position);
        pushViewToPool(view);
        container.removeView(view);
    }

    @SuppressWarnings("unchecked")
    private V pullViewFromPool() {
        Iterator<V> iterator = mPageViewPool.iterator();
        View view = null;
        if (iterator.hasNext()) {
            view = iterator.next();
        }
        if (view != null) {
            mPageViewPool.remove(view);
        }
        return (V) view;
    }

    private void pushViewToPool(V view) {
        mPageViewPool.add(view);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key returned by instantiateItem is the view itself.
        return view == o;
    }

    protected abstract V getView(Context context, V view, int position);
}
