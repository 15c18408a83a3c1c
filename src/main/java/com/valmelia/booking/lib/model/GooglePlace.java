/*
 * Represents a place found through Google Places as a Place, adding the alias, server id and
 * client address id the app keeps for it. getAddressReference turns it into an Address, and it
 * passes between components as a Parcelable. Place methods it has no data for return null, false
 * or -1.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * A place found through the Google Places SDK. Its id is the Google place id; title and
 * description are the texts shown for it.
 */
public class GooglePlace implements Place {

    private String id;
    private String title;
    private String description;
    private Double latitude;
    private Double longitude;
    private String alias;
    private Long remoteId;
    private Long clientAddressId;
    /**
     * Starts as SOURCE_GOOGLE_PLACE; setSource, copying or a parcel can replace it, and a parcel
     * may carry null.
     */
    private String source = SOURCE_GOOGLE_PLACE;

    public GooglePlace() {
    }

    /**
     * Copies every field; all are immutable String, Double or Long values, so the copy shares no
     * mutable state with the source.
     */
    public GooglePlace(GooglePlace copy) {
        id = copy.id;
        title = copy.title;
        description = copy.description;
        latitude = copy.latitude;
        longitude = copy.longitude;
        alias = copy.alias;
        remoteId = copy.remoteId;
        clientAddressId = copy.clientAddressId;
        source = copy.source;
    }

    /**
     * Reads in the order writeToParcel writes: id, title, description, latitude, longitude, alias,
     * remoteId, clientAddressId, source.
     */
    protected GooglePlace(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        // Coordinates and ids go through readValue, so a value written as null stays null instead
        // of becoming 0.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        alias = in.readString();
        remoteId = (Long) in.readValue(Long.class.getClassLoader());
        clientAddressId = (Long) in.readValue(Long.class.getClassLoader());
        source = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the same value as getId, under the name the Place interface uses.
     */
    @Override
    public String getPlaceId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Always null, in line with isMeetingPlace returning false.
     */
    @Override
    public String getMeetingPlace() {
        return null;
    }

    @Override
    public boolean isMeetingPlace() {
        return false;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public Long getClientAddressId() {
        return clientAddressId;
    }

    @Override
    public void setClientAddressId(Long clientAddressId) {
        this.clientAddressId = clientAddressId;
    }

    @Override
    public Long getRemoteId() {
        return remoteId;
    }

    @Override
    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * Always null, because a Google place has no addr id.
     */
    @Override
    public String getAddrId() {
        return null;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * A Google place is neither a station nor an airport.
     */
    @Override
    public int getSpecialPlaceType() {
        return -1;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void setAlias(@Nullable String alias) {
        this.alias = alias;
    }

    /**
     * A new Address built from this place on every call; the address text is the description.
     */
    @Override
    public Address getAddressReference() {
        Address address = new Address();
        // placeId is set directly on the field, not through a setter. The title is not carried
        // over, so the Address has only the description as its text.
        address.placeId = id;
        address.setAddress(description);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAlias(alias);
        address.setRemoteId(remoteId);
        address.setClientAddressId(clientAddressId);
        // The source is copied too, so the Address still reports SOURCE_GOOGLE_PLACE unless
        // setSource changed it before.
        address.setSource(source);
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        // writeValue records nulls, which readValue in the parcel constructor restores as null.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(alias);
        dest.writeValue(remoteId);
        dest.writeValue(clientAddressId);
        dest.writeString(source);
    }

    public static final Parcelable.Creator<GooglePlace> CREATOR = new Parcelable.Creator<GooglePlace>() {
        @Override
        public GooglePlace createFromParcel(Parcel source) {
            return new GooglePlace(source);
        }

        @Override
        public GooglePlace[] newArray(int size) {
            return new GooglePlace[size];
        }
    };
}
