package com.valmelia.booking.lib.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter of sections, each an optional header row followed by its rows. Subclasses describe
 * the sections; the flat list positions are worked out here. After changing the sections a
 * subclass sets mCount to -1 and sectionPosition to null so they are worked out again.
 */
public abstract class GroupAdapter extends BaseAdapter {

    /**
     * Flat row count, or -1 when not worked out yet.
     */
    protected int mCount = -1;
    /**
     * Flat position of each section's first row (its header, if it has one), or null when not
     * worked out yet.
     */
    protected int[] sectionPosition;

    public abstract Object getSectionHeaderItem(int section);

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract int getSectionHeaderItemViewType(int section);

    public abstract int getSectionHeaderViewTypeCount();

    public abstract boolean hasSectionHeaderView(int section);

    private int[] getSectionPositions() {
        if (sectionPosition == null || mCount == -1) {
            int sections = numberOfSections();
            sectionPosition = new int[sections];
            int count = 0;
            for (int section = 0; section < sections; section++) {
                sectionPosition[section] = count;
                count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
            }
            mCount = count;
        }
        return sectionPosition;
    }

    private int getSection(int position) {
        int[] positions = getSectionPositions();
        int section = positions.length - 1;
        while (section > 0 && positions[section] > position) {
            section--;
        }
        return section;
    }

    /**
     * Row index within its section, or -1 for the section's header.
     */
    private int getRow(int section, int position) {
        return position - getSectionPositions()[section] - (hasSectionHeaderView(section) ? 1 : 0);
    }

    @Override
    public int getCount() {
        getSectionPositions();
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        int section = getSection(position);
        int row = getRow(section, position);
        return row < 0 ? getSectionHeaderItem(section) : getRowItem(section, row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header types come first, and all rows share the type after them.
     */
    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSection(position);
        return getRow(section, position) < 0 ? getSectionHeaderItemViewType(section) : getSectionHeaderViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        int row = getRow(section, position);
        return row < 0 ? getSectionHeaderView(section, convertView, parent) : getRowView(section, row, convertView, parent);
    }
}
