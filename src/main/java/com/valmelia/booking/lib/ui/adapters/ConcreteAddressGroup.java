/*
 * Supplies group keys for AddressGroupAdapter: fixed groups for recent, favourite, airport,
 * station and account addresses, plus named groups created at runtime with id 0. Equality and
 * hashing use only id and name, and the adapter's map lookups depend on them. meetingPlaceId is
 * extra data carried along.
 */
package com.valmelia.booking.lib.ui.adapters;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

public class ConcreteAddressGroup implements AddressGroupAdapter.Group {
    private static final FormatUtilities formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
    /**
     * The negative ids sort RECENT first and FAVOURITES second under Group.COMPARATOR, ahead of
     * every id-0 group; their names are resolved once, when the class initialises.
     */
    public static final ConcreteAddressGroup RECENT = new ConcreteAddressGroup(-2, FormatUtilities.getString(R.string.address_recent));
    public static final ConcreteAddressGroup FAVOURITES = new ConcreteAddressGroup(-1, FormatUtilities.getString(R.string.address_favorites));
    public static final ConcreteAddressGroup AIRPORTS = new ConcreteAddressGroup(0, null);
    public static final ConcreteAddressGroup STATIONS = new ConcreteAddressGroup(0, null);
    public static final ConcreteAddressGroup ACCOUNT = new ConcreteAddressGroup(0, null);

    private int id;
    private String name;
    /**
     * Defaults to -1 and takes no part in equals or hashCode.
     */
    private int meetingPlaceId = -1;

    private ConcreteAddressGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Runtime groups all share id 0, so among themselves the comparator orders them by name,
     * ignoring case.
     */
    public ConcreteAddressGroup(String groupName) {
        this(0, groupName);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getGroupName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMeetingPlaceId() {
        return meetingPlaceId;
    }

    public void setMeetingPlaceId(int meetingPlaceId) {
        this.meetingPlaceId = meetingPlaceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConcreteAddressGroup that = (ConcreteAddressGroup) o;

        if (id != that.id)
            return false;
        // Two null names count as equal, so groups with the same id and no name are equal.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Combines id and name in the same way equals compares them; for example, id -2 with a
        // null name hashes to -62.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
