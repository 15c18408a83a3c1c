/*
 * Adapts an Address to the Place interface by delegating every query and setter to the wrapped
 * instance, which it holds by reference. Setters such as setAlias, setSource, setRemoteId and
 * setClientAddressId therefore change the caller's Address, and getAddressReference hands back
 * that same object. Parceling nests the whole Address, which is then rebuilt through
 * Address.CREATOR.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AddressPlace implements Place {

    private Address address;

    public AddressPlace(@NonNull Address address) {
        this.address = address;
    }

    protected AddressPlace(Parcel in) {
        // Uses Address's class loader so readParcelable can find Address.CREATOR for the nested
        // object that writeToParcel wrote.
        address = in.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public Address getAddressReference() {
        return address;
    }

    @Override public String getPlaceId() {
        return address.getPlaceId();
    }

    /**
     * The title is the alias, which may be null; the description is the full address text.
     */
    @Override public String getTitle() {
        return getAlias();
    }

    @Override public String getDescription() {
        return address.getAddress();
    }

    @Override public String getAlias() {
        return address.getAlias();
    }

    @Override public void setAlias(@Nullable String alias) {
        address.setAlias(alias);
    }

    @Override public Double getLatitude() {
        return address.getLatitude();
    }

    @Override public Double getLongitude() {
        return address.getLongitude();
    }

    @Override public boolean isMeetingPlace() {
        return address.isMeetingPlace();
    }

    @Override
    public String getMeetingPlace() {
        return address.getMeetingPlace();
    }

    @Override
    public Long getRemoteId() {
        return address.getRemoteId();
    }

    @Override
    public void setRemoteId(Long remoteId) {
        address.setRemoteId(remoteId);
    }

    @Override public String getAddrId() {
        return address.getAddrId();
    }

    @Override public int getSpecialPlaceType() {
        return address.getSpecialPlaceType();
    }

    @Override public String getSource() {
        return address.getSource();
    }

    @Override public void setSource(String source) {
        address.setSource(source);
    }

    @Override public Long getClientAddressId() {
        return address.getClientAddressId();
    }

    @Override public void setClientAddressId(Long clientAddressId) {
        address.setClientAddressId(clientAddressId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Address class name before its fields, which is what lets the
        // Parcel constructor find the matching creator.
        dest.writeParcelable(address, flags);
    }

    public static final Parcelable.Creator<AddressPlace> CREATOR = new Parcelable.Creator<AddressPlace>() {
        @Override
        public AddressPlace createFromParcel(Parcel in) {
            return new AddressPlace(in);
        }

        @Override
        public AddressPlace[] newArray(int size) {
            return new AddressPlace[size];
        }
    };
}
