/*
 * Holds a booking's driver as Gson reads it from JSON, copies it and passes it between components
 * as a Parcelable. isSameDriver compares server ids, isEmpty checks the name and phone texts, and
 * the photo is attached later through setPhoto. The parcel constructor must read the fields in the
 * order writeToParcel writes them.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Driver assigned to a booking. The photo is fetched separately and never goes to or comes from
 * the booking JSON.
 */
public class Driver implements Serializable, Parcelable {

    static final long serialVersionUID = 1L;

    @SerializedName("id")
    private Long id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("phone")
    private String phone;
    /**
     * Set only by setPhoto, the copy constructor or a parcel.
     */
    @CustomJsonRule
    private byte[] photo;

    public Driver() {
    }

    /**
     * A shallow copy: the photo array is shared with the source, so writing into its bytes changes
     * both drivers.
     */
    public Driver(Driver copy) {
        id = copy.id;
        firstName = copy.firstName;
        fullName = copy.fullName;
        phone = copy.phone;
        photo = copy.photo;
    }

    protected Driver(Parcel in) {
        // readValue gives back null for an id that was written as null, rather than 0.
        id = (Long) in.readValue(Long.class.getClassLoader());
        firstName = in.readString();
        fullName = in.readString();
        phone = in.readString();
        // createByteArray returns null when a null photo was written.
        photo = in.createByteArray();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    /**
     * True when neither a name nor a phone is known.
     */
    public boolean isEmpty() {
        // Strings made only of whitespace count as blank, and the id and photo are not checked.
        return StringUtils.isAllBlank(firstName, fullName, phone);
    }

    /**
     * Same server id; a driver without an id is never the same as another.
     */
    public boolean isSameDriver(Driver other) {
        // Ids are compared with equals, so two separate Long objects holding 42 match.
        return other != null && id != null && id.equals(other.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(firstName);
        dest.writeString(fullName);
        dest.writeString(phone);
        dest.writeByteArray(photo);
    }

    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        @Override
        public Driver createFromParcel(Parcel source) {
            return new Driver(source);
        }

        @Override
        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
