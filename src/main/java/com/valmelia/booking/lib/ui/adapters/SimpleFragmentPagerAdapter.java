/*
 * Feeds a ViewPager with fragments, batching every add, attach and detach of one pager update into
 * a single transaction. instantiateItem and destroyItem open the shared transaction when it is
 * first needed, and finishUpdate commits and clears it, so all calls between the start and finish
 * of an update share one commit. primaryItem tracks the page whose fragment holds the true user
 * visible hint, and instantiateItem and setPrimaryItem keep that hint false on the other
 * fragments.
 */
package com.valmelia.booking.lib.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments. Each page's fragment is added under StringUtilities.getTagForAdapter(position)
 * and is only detached when its page leaves, so after recreation a subclass can find the restored
 * fragment by that tag. Only the current page's fragment gets a true user visible hint.
 */
public abstract class SimpleFragmentPagerAdapter<F extends Fragment> extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open from the first instantiateItem or destroyItem of an update until finishUpdate, and null
     * otherwise.
     */
    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public SimpleFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract F getItem(int position);

    /**
     * Calls getItem for each position from 0 to getCount() - 1, so each entry is whatever getItem
     * returns for that position.
     */
    public List<F> getFragments() {
        List<F> fragments = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            fragments.add(getItem(i));
        }
        return fragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = StringUtilities.getTagForAdapter(position);
        // A fragment found by its tag was detached earlier or restored by the manager, so it is
        // reattached with its state instead of being created again.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        if (fragment != primaryItem) {
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs the batched operations before returning instead of posting them. Allowing state
            // loss keeps an update that comes after the host saved its state from throwing.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is its fragment's root view, so the match is by identity.
        return ((Fragment) object).getView() == view;
    }
}
