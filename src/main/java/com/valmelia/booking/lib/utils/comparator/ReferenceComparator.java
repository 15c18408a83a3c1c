package com.valmelia.booking.lib.utils.comparator;

import com.valmelia.booking.lib.model.Reference;

import java.util.Comparator;

/**
 * Orders references by the server id of their reference type, so they follow the order in which
 * the types were set up.
 */
public class ReferenceComparator implements Comparator<Reference> {

    @Override
    public int compare(Reference lhs, Reference rhs) {
        return Long.compare(lhs.getReferenceTypeId(), rhs.getReferenceTypeId());
    }
}
