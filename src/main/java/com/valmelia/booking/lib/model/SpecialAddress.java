/*
 * Wraps an Address with a category (favorite, meeting place, recent or account favorite) and a
 * free-form spec data string, stored in the special_addresses table and passed as a Parcel. Most
 * Addressable and Place methods delegate to the wrapped addressRef. setAddressRef copies the
 * address string and the remote id from addressRef into this entity. ORMLite also goes through
 * setAddressRef when loading a row, because that column uses getter and setter access.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(tableName = "special_addresses", daoClass = MagentaBaseDao.class)
public class SpecialAddress extends AbstractStorableEntity implements Parcelable, Addressable, Place {

    /**
     * These are the values of specialAddressType; here only RECENT changes behaviour, in getTitle.
     */
    public static final int FAVORITE = 1;
    public static final int MEETING_PLACE = 2;
    public static final int RECENT = 3;
    public static final int ACCOUNT_FAVORITE = 4;

    // Sorts by numeric spec data, largest first
    public static Comparator<SpecialAddress> COMPARATOR_BY_SPEC_DATA = new Comparator<SpecialAddress>() {

        @Override
        public int compare(SpecialAddress lhs, SpecialAddress rhs) {

            // Missing or non-numeric spec data counts as 0, so "15" sorts ahead of "abc", and
            // "abc" sorts ahead of "-2".
            Long lhsData = lhs.getSpecDataAsLong();
            Long rhsData = rhs.getSpecDataAsLong();

            return -lhsData.compareTo(rhsData);

        }
    };

    /**
     * useGetSet makes ORMLite read and write this column through getAddressRef and setAddressRef,
     * so loading a row also refreshes address and the remote id.
     */
    @DatabaseField(columnName = "address_id", dataType = DataType.SERIALIZABLE, useGetSet = true)
    private Address addressRef;
    @DatabaseField(columnName = "address_str")
    private String address;
    @DatabaseField(columnName = "spec_data")
    private String specData;
    @DatabaseField(columnName = "type")
    private int specialAddressType;
    private String owner;


    public Address getAddressRef() {
        return addressRef;
    }

    public void setAddressRef(Address addressRef) {
        this.addressRef = addressRef;
        if (addressRef != null) {
            address = addressRef.getAddress();
            // The special address takes the wrapped address's remote id, and a null addressRef
            // clears both that id and the cached string.
            setRemoteId(addressRef.getRemoteId());
        } else {
            address = null;
            setRemoteId(null);
        }
    }

    public String getSpecData() {
        return specData;
    }

    public void setSpecData(String specData) {
        this.specData = specData;
    }

    public long getSpecDataAsLong() {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so both give 0.
            return Long.parseLong(specData);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getSpecialAddressType() {
        return specialAddressType;
    }

    public void setSpecialAddressType(int specialAddressType) {
        this.specialAddressType = specialAddressType;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass fields go first. The cached address string is not written, since
        // setAddressRef rebuilds it on read.
        super.writeToParcel(out, flags);

        out.writeParcelable(addressRef, flags);
        out.writeString(specData);
        out.writeInt(specialAddressType);
    }

    public static Parcelable.Creator<SpecialAddress> CREATOR = new Parcelable.Creator<SpecialAddress>() {

        public SpecialAddress createFromParcel(Parcel in) {
            SpecialAddress object = new SpecialAddress();
            object.readFromParcel(in);

            // Because this runs after readFromParcel, setAddressRef replaces the remote id just
            // read with addressRef's id, or with null when no address was parcelled.
            object.setAddressRef((Address) in.readParcelable(Address.class
                    .getClassLoader()));
            object.specData = in.readString();
            object.specialAddressType = in.readInt();

            return object;
        }

        public SpecialAddress[] newArray(int size) {
            return new SpecialAddress[size];
        }
    };

    /**
     * Reads the wrapped Address, not the cached address field. This getter and most below need a
     * non-null addressRef, while getSource accepts null.
     */
    @Override
    public String getAddress() {
        return addressRef.getAddress();
    }

    @Override
    public void setAddress(String address) {
        // Changes only the wrapped Address. The cached address field, which equals and hashCode
        // use, keeps its value until setAddressRef runs again.
        addressRef.setAddress(address);
    }

    @Override
    public Double getLatitude() {
        Double lat = getAddressRef().getLatitude();
        return lat;
    }

    @Override
    public Double getLongitude() {
        Double lng = getAddressRef().getLongitude();
        return lng;
    }

    @Override
    public String getAlias() {
        return addressRef.getAlias();
    }

    @Override
    public void setAlias(String alias) {
        addressRef.setAlias(alias);
    }

    @Override
    public Long getClientAddressId() {
        return addressRef.getClientAddressId();
    }

    @Override
    public void setClientAddressId(Long clientAddressId) {
        addressRef.setClientAddressId(clientAddressId);
    }

    @Override
    public Address getAddressReference() {
        return getAddressRef();
    }

    @Override
    public boolean isMeetingPlace() {
        return getAddressRef().isMeetingPlace();
    }

    @Override
    public String getMeetingPlace() {
        return getAddressRef().getMeetingPlace();
    }

    @Override
    public String getDescription() {

        // Falls back from the address to the address details, then to the coordinates with
        // longitude first. For example, a blank address and blank details with latitude 52.1 and
        // longitude 4.3 give "4.3, 52.1".
        String description = getAddress();

        if (StringUtils.isBlank(description)) {
            description = getAddressRef().getDetails();
        }

        if (StringUtils.isBlank(description)) {
            description = getAddressRef().getLongitude() + ", " + getAddressRef().getLatitude();
        }

        return description;
    }

    @Override
    public String getTitle() {
        // Recent entries get an empty title, and every other type shows the wrapped alias.
        String title = getSpecialAddressType() != SpecialAddress.RECENT ? getAlias() : "";

        return title;
    }

    @Override
    public String getAddrId() {
        return getAddressRef().getAddrId();
    }

    @Override
    public int getSpecialPlaceType() {
        return getAddressRef().getSpecialPlaceType();
    }

    @Override
    public String getSource() {
        return addressRef != null ? addressRef.getSource() : null;
    }

    /**
     * Ignores the argument, since getSource always reads from addressRef.
     */
    @Override
    public void setSource(String source) {

    }

    @Override
    public String getPlaceId() {
        return addressRef.getPlaceId();
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares the superclass fields, the type, the cached address, the wrapped Address and
        // the spec data. owner plays no part, here or in hashCode.
        if (!super.equals(o)) return false;

        SpecialAddress that = (SpecialAddress) o;

        if (specialAddressType != that.specialAddressType) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (addressRef != null ? !addressRef.equals(that.addressRef) : that.addressRef != null)
            return false;
        if (specData != null ? !specData.equals(that.specData) : that.specData != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (addressRef != null ? addressRef.hashCode() : 0);
        result = 31 * result + (specData != null ? specData.hashCode() : 0);
        result = 31 * result + specialAddressType;
        return result;
    }
}
