/*
 * A name and value pair read from a service's JSON, which can go through Java serialization and
 * also be passed between components as a Parcelable.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A named property of a booking service, shown as a name and value row.
 */
public class ServiceParameter implements Serializable, Parcelable {

    /**
     * A fixed serialVersionUID stops Java serialization from working one out from the class's
     * shape.
     */
    static final long serialVersionUID = 1L;

    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    /**
     * Gson can use this no-argument constructor; both fields stay null until filled from JSON.
     */
    public ServiceParameter() {
    }

    /**
     * Reads name, then value, the order in which writeToParcel writes them.
     */
    protected ServiceParameter(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ServiceParameter> CREATOR = new Parcelable.Creator<ServiceParameter>() {
        @Override
        public ServiceParameter createFromParcel(Parcel source) {
            return new ServiceParameter(source);
        }

        @Override
        public ServiceParameter[] newArray(int size) {
            return new ServiceParameter[size];
        }
    };
}
