/*
 * A stored, parcelable address record: free text, alias and details, server place and address ids,
 * meeting-place data, optional coordinates and a special place type, on top of the ids inherited
 * from AbstractStorableEntity. getFormattedAddress picks the best label to show. equals and
 * hashCode cover every field, including the inherited ones. writeToParcel and readFromParcel
 * handle the same fields in one fixed order after the base class's fields, and CREATOR rebuilds an
 * instance by running readFromParcel on an empty Address.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;
import java.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;

public class Address extends AbstractStorableEntity implements Addressable, Parcelable, Serializable {

    /**
     * Special place type for stations
     */
    public static final int STATION = 0;
    /**
     * Special place type for airports
     */
    public static final int AIRPORT = 22;

    @DatabaseField(columnName = "address") @CustomJsonRule
    protected String address;
    @DatabaseField(columnName = "details") @CustomJsonRule
    protected String details;
    @DatabaseField(columnName = "alias") @CustomJsonRule
    protected String alias;

    @SerializedName("placeId")
    @DatabaseField(columnName = "place")
    protected String placeId;
    @SerializedName("notes")
    @DatabaseField(columnName = "notes")
    protected String notes;
    @SerializedName("addrId")
    @DatabaseField(columnName = "address_id")
    protected String addrId;
    @SerializedName("meetingPlaceId")
    @DatabaseField(columnName = "meeting_place")
    protected String meetingPlace;
    /**
     * Coordinates use DOUBLE_OBJ so that a missing coordinate can be stored as a null column
     * rather than a number.
     */
    @SerializedName("latitude")
    @DatabaseField(columnName = "latitude", dataType = DataType.DOUBLE_OBJ)
    protected Double latitude;
    @SerializedName("longitude")
    @DatabaseField(columnName = "longitude", dataType = DataType.DOUBLE_OBJ)
    protected Double longitude;

    /**
     * Defaults to -1, which matches neither STATION (0) nor AIRPORT (22), so a new Address is
     * neither a station nor an airport until a type is set.
     */
    @DatabaseField(columnName = "special_type") @CustomJsonRule
    protected int specialPlaceType = -1;
    @SerializedName("meetingPlaceTypeName")
    @DatabaseField(columnName = "special_type_name")
    protected String specialPlaceTypeName;

    @SerializedName("sourceType")
    @DatabaseField(columnName = "source_type")
    private String source;
    @SerializedName("clientAddressId")
    @DatabaseField(columnName = "client_addr_id")
    private Long clientAddressId;

    public Address() {
    }

    /**
     * Copies the base ids through super, then every field of its own. Each is a String, a boxed
     * number or an int, so the copy shares no mutable state with the source.
     */
    public Address(Address copy) {
        super(copy);
        address = copy.getAddress();
        details = copy.getDetails();
        alias = copy.getAlias();
        specialPlaceType = copy.getSpecialPlaceType();
        specialPlaceTypeName = copy.getSpecialPlaceTypeName();
        placeId = copy.getPlaceId();
        notes = copy.getNotes();
        addrId = copy.getAddrId();
        meetingPlace = copy.getMeetingPlace();
        latitude = copy.getLatitude();
        longitude = copy.getLongitude();
        source = copy.getSource();
        clientAddressId = copy.getClientAddressId();
    }

    public int getSpecialPlaceType() {
        return specialPlaceType;
    }

    public void setSpecialPlaceType(final int specialPlaceType) {
        this.specialPlaceType = specialPlaceType;
    }

    @Override public String getAddress() {
        return address;
    }

    @Override public void setAddress(String address) {
        this.address = address;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    @Override public String getAlias() {
        return alias;
    }

    @Override public void setAlias(final String alias) {
        this.alias = alias;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Any non-null meeting place counts, even an empty string.
     */
    public boolean isMeetingPlace() {
        return meetingPlace != null;
    }

    public boolean isAirport() {
        return getSpecialPlaceType() == Address.AIRPORT;
    }

    public boolean isStation() {
        return getSpecialPlaceType() == Address.STATION;
    }

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(final String addrId) {
        this.addrId = addrId;
    }

    public String getMeetingPlace() {
        return meetingPlace;
    }

    public String getSpecialPlaceTypeName() {
        return specialPlaceTypeName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Falls back from alias to address text to coordinates. isNotBlank treats null, empty and
     * whitespace-only values as missing, so an alias of three spaces with address text "Main St"
     * yields "Main St". With neither value and no coordinates, the result is an empty string.
     */
    public String getFormattedAddress() {
        if (StringUtils.isNotBlank(alias)) {
            return alias;
        } else if (StringUtils.isNotBlank(getAddress())) {
            return getAddress();
        } else {
            return getFormattedCoordinates();
        }
    }

    /**
     * Returns an empty string unless both coordinates are present. Otherwise it formats longitude,
     * then latitude, each with exactly five fraction digits in the default locale's number format,
     * so longitude 2.35 and latitude 48.8 become "2.35000, 48.80000" in an English locale.
     */
    @NonNull private String getFormattedCoordinates() {
        if (getLongitude() == null || getLatitude() == null) return "";
        final NumberFormat coordinateFormat = NumberFormat.getInstance();
        coordinateFormat.setMaximumFractionDigits(5);
        coordinateFormat.setMinimumFractionDigits(5);
        return coordinateFormat.format(getLongitude()) + ", " + coordinateFormat.format(getLatitude());
    }

    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check covers the class and the local, remote and account ids, so two addresses
        // with identical text but different ids are unequal.
        if (!super.equals(o)) return false;

        final Address that = (Address) o;

        if (specialPlaceType != that.specialPlaceType) return false;
        if (addrId != null ? !addrId.equals(that.addrId) : that.addrId != null)
            return false;
        if (address != null ? !address.equals(that.address) : that.address != null)
            return false;
        if (details != null ? !details.equals(that.details) : that.details != null)
            return false;
        if (alias != null ? !alias.equals(that.alias) : that.alias != null)
            return false;
        if (meetingPlace != null ? !meetingPlace
                .equals(that.meetingPlace) : that.meetingPlace != null)
            return false;
        if (notes != null ? !notes.equals(that.notes) : that.notes != null)
            return false;
        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null)
            return false;
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
            return false;
        if (specialPlaceTypeName != null ? !specialPlaceTypeName
                .equals(that.specialPlaceTypeName) : that.specialPlaceTypeName != null)
            return false;
        if (source != null ? !source.equals(that.source) : that.source != null)
            return false;
        if (clientAddressId != null ? !clientAddressId.equals(that.clientAddressId) : that.clientAddressId != null)
            return false;

        return true;
    }

    @Override public int hashCode() {
        // Hashes exactly the fields that equals compares, starting from the base hash, so equal
        // addresses hash alike.
        int result = super.hashCode();
        result = 31 * result + (addrId != null ? addrId.hashCode() : 0);
        result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (meetingPlace != null ? meetingPlace.hashCode() : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + specialPlaceType;
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (specialPlaceTypeName != null ? specialPlaceTypeName.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (clientAddressId != null ? clientAddressId.hashCode() : 0);
        return result;
    }

    @Override public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields go first. The order below must match readFromParcel, so any change has to be
        // mirrored there.
        super.writeToParcel(dest, flags);
        dest.writeString(addrId);
        dest.writeString(placeId);
        dest.writeString(address);
        dest.writeString(details);
        dest.writeString(alias);
        dest.writeInt(specialPlaceType);
        dest.writeString(specialPlaceTypeName);
        dest.writeString(notes);
        dest.writeString(meetingPlace);
        // A parcel double cannot be null, so a missing coordinate is written as 0.0 and
        // readFromParcel gives back 0.0, not null.
        dest.writeDouble(latitude == null ? 0. : latitude);
        dest.writeDouble(longitude == null ? 0. : longitude);
        dest.writeString(source);
        // Written as a string so that null survives; readFromParcel parses it back with
        // Long.parseLong.
        dest.writeString(clientAddressId == null ? null : String.valueOf(clientAddressId));
    }

    @Override public void readFromParcel(final Parcel in) {
        super.readFromParcel(in);
        addrId = in.readString();
        placeId = in.readString();
        address = in.readString();
        details = in.readString();
        alias = in.readString();
        specialPlaceType = in.readInt();
        specialPlaceTypeName = in.readString();
        notes = in.readString();
        meetingPlace = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        source = in.readString();
        String clientAddressIdString = in.readString();
        clientAddressId = clientAddressIdString == null ? null : Long.parseLong(clientAddressIdString);
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override public Address createFromParcel(final Parcel in) {
            // Starts from the no-arg constructor, so the -1 special-type default is replaced by
            // whatever the parcel holds.
            final Address result = new Address();
            result.readFromParcel(in);
            return result;
        }

        @Override public Address[] newArray(final int size) {
            return new Address[size];
        }
    };

    public String getNotes() {
        return notes;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    @Override public Long getClientAddressId() {
        return clientAddressId;
    }

    @Override public void setClientAddressId(Long clientAddressId) {
        this.clientAddressId = clientAddressId;
    }

}
