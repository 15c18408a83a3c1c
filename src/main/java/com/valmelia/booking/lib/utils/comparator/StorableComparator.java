package com.valmelia.booking.lib.utils.comparator;

import com.valmelia.booking.lib.model.IStorable;

import java.util.Comparator;

/**
 * Orders entities by server id, ascending; entities without one come first.
 */
public class StorableComparator implements Comparator<IStorable> {

    @Override
    public int compare(IStorable lhs, IStorable rhs) {
        Long lhsId = lhs.getRemoteId();
        Long rhsId = rhs.getRemoteId();
        if (lhsId == null) {
            return rhsId == null ? 0 : -1;
        }
        return rhsId == null ? 1 : lhsId.compareTo(rhsId);
    }
}
