/*
 * Feeds a sectioned list of addresses in which each Group becomes a header row and its Addressable
 * items become the rows beneath it. Callers pass a whole map of groups to swapData, which rebuilds
 * the ordered group list and the group-to-items map, sorts the groups and asks the base
 * GroupAdapter to redraw. The base class then reads counts and items through numberOfSections,
 * numberOfRows and getRowItem, each of which finds rows by the group at a section index. It builds
 * views with getSectionHeaderView and getRowView, and a row shows an optional alias line, styled
 * by address type, above the address text.
 */
package com.valmelia.booking.lib.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Addressable;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Deprecated
public class AddressGroupAdapter<G extends AddressGroupAdapter.Group> extends GroupAdapter {

    public interface Group {
        int getId();
        String getGroupName();

        /**
         * Orders groups by id ascending and breaks ties with a case-insensitive comparison of
         * group names, so groups that share an id appear alphabetically; with ids -2, -1 and 0,
         * the -2 group comes first.
         */
        Comparator<Group> COMPARATOR = (o1, o2) -> {
            int result = Integer.valueOf(o1.getId()).compareTo(o2.getId());
            if (result == 0) {
                result = StringUtilities.compareIgnoreCase(o1.getGroupName(), o2.getGroupName());
            }
            return result;
        };
    }

    /**
     * Section order, sorted by COMPARATOR at the end of each swapData; it holds only groups whose
     * item list was non-empty.
     */
    private final List<G> groups;
    /**
     * Rows per group, looked up through the group's equals and hashCode, so a key must compare
     * equal to the matching entry in groups.
     */
    private final Map<G, List<? extends Addressable>> children;
    private final LayoutInflater inflater;
    private Context context;

    public AddressGroupAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
        children = new HashMap<>();
        inflater = LayoutInflater.from(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public G getSectionHeaderItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int numberOfSections() {
        return CollectionUtils.size(groups);
    }

    @Override
    public int numberOfRows(int sectionIndex) {
        // CollectionUtils.size returns 0 for a null list, so an index with no mapped items yields
        // no rows instead of failing.
        return CollectionUtils.size(children.get(getSectionHeaderItem(sectionIndex)));
    }

    @Override
    public Addressable getRowItem(int groupPosition, int childPosition) {
        // Throws if either position is out of range; swapData ensures every listed group maps to a
        // non-empty list.
        return children.get(getSectionHeaderItem(groupPosition)).get(childPosition);
    }

    public void swapData(Map<G, List<? extends Addressable>> data) {
        // Starts from empty so groups absent from the new map disappear instead of lingering from
        // the previous call.
        clearAll();
        for (Map.Entry<G, List<? extends Addressable>> addressGroupListEntry : data.entrySet()) {
            addItems(addressGroupListEntry.getKey(), addressGroupListEntry.getValue());
        }
        // Sorting happens once after all inserts, so the incoming map's iteration order does not
        // matter; a map yielding ids 0, -1, -2 ends up ordered -2, -1, 0.
        Collections.sort(groups, Group.COMPARATOR);
        this.sectionPosition = null;
        notifyDataSetChanged();
    }

    private void clearAll() {
        if (children != null) {
            children.clear();
        }

        if (groups != null) {
            groups.clear();
        }

        mCount = -1;
    }

    private void addItems(G groupItem, List<? extends Addressable> childItems) {
        // A null or empty list drops the group entirely, so no header appears without rows; for
        // example {A: [], B: [x]} produces a single section, B.
        if (CollectionUtils.isEmpty(childItems)) {
            children.remove(groupItem);
            groups.remove(groupItem);
        } else {
            // The contains check prevents duplicate headers when the same group arrives twice, and
            // the later list replaces the earlier one in children.
            if (!groups.contains(groupItem)) {
                groups.add(groupItem);
            }
            children.put(groupItem, childItems);
        }
    }

    private static class ViewHolder {
        TextView groupTitle;
        TextView addressDetails;
    }

    @Override
    public View getRowView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        ViewHolder childViewHolder;
        // A fresh view stores its holder as the tag, so recycled views skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.i_address, parent, false);
            childViewHolder = new ViewHolder();

            convertView.setTag(childViewHolder);

            childViewHolder.addressDetails = (TextView) convertView.findViewById(R.id.address_details);

            // Converts 30 dp to pixels for the current screen density, for example 60 px at
            // density 2.0, and uses that as the address text's minimum height.
            float minVisibleHeightInLargeText = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f /*minimal height in dp*/,
                inflater.getContext().getResources().getDisplayMetrics());
            childViewHolder.addressDetails.setMinHeight((int) minVisibleHeightInLargeText);
        } else {
            childViewHolder = (ViewHolder) convertView.getTag();
        }

        // Clears any title left on the holder so the row shows only the address text.
        if (childViewHolder.groupTitle != null) {
            childViewHolder.groupTitle.setText(null);
        }
        Addressable item = getRowItem(groupPosition, childPosition);

        childViewHolder.addressDetails.setText(getRenderedAddressDetails(item));

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        ViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.i_address_groups_parent, parent, false);
            groupViewHolder = new ViewHolder();

            convertView.setTag(groupViewHolder);
            groupViewHolder.groupTitle = (TextView) convertView.findViewById(R.id.title);
        } else {
            groupViewHolder = (ViewHolder) convertView.getTag();
        }

        // The header text comes straight from the group, so a null name shows an empty title.
        String groupName = getSectionHeaderItem(groupPosition).getGroupName();
        groupViewHolder.groupTitle.setText(groupName);
        
        if (groupViewHolder.addressDetails != null) {
            groupViewHolder.addressDetails.setText(null);
        }

        return convertView;
    }

    
    /**
     * Builds the row text as alias, newline, then address. When an alias exists, the alias line
     * gets a text appearance span and the address stays plain.
     */
    private CharSequence getRenderedAddressDetails(Addressable address) {
        StringBuilder builder = new StringBuilder();
        String aliasString = address.getAlias();

        int aliasLength = 0;
        if (StringUtils.isNotEmpty(aliasString)) {
            builder.append(aliasString);
            builder.append("\n");
            aliasLength = aliasString.length();
        }

        builder.append(address.getAddress());

        CharSequence result;
        // The span ends at aliasLength + 1 so it includes the newline; for alias "Home" it covers
        // indices 0 through 4, the four letters plus the newline.
        if (aliasLength > 0) {
            SpannableString text = new SpannableString(builder.toString());

            int style = R.style.text_favorite_alias_large;
            // Plain Addressables and special addresses of type FAVORITE keep the favourite style;
            // any other special type switches to the meeting style.
            if (address instanceof SpecialAddress && ((SpecialAddress) address).getSpecialAddressType() != SpecialAddress.FAVORITE) {
                style = R.style.text_meeting_alias_large;
            }

            text.setSpan(new TextAppearanceSpan(inflater.getContext(), style), 0, aliasLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            result = text;
        } else {
            result = builder.toString();
        }

        return result;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }
}
