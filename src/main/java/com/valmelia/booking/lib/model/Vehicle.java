/*
 * Holds the assigned vehicle's description, make and model, and registration number, which Gson
 * fills from JSON. It can be copied through the copy constructor and passed between components as
 * a Parcelable, and isEmpty tells whether any of the three texts has content.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Vehicle assigned to a booking.
 */
public class Vehicle implements Serializable, Parcelable {

    static final long serialVersionUID = 1L;

    @SerializedName("description")
    private String description;
    @SerializedName("makeAndModel")
    private String makeAndModel;
    @SerializedName("regNumber")
    private String regNumber;

    public Vehicle() {
    }

    /**
     * All three fields are Strings, so the copy stands apart from the source; a null copy throws.
     */
    public Vehicle(Vehicle copy) {
        description = copy.description;
        makeAndModel = copy.makeAndModel;
        regNumber = copy.regNumber;
    }

    /**
     * Must read in the order writeToParcel writes: description, makeAndModel, regNumber.
     */
    protected Vehicle(Parcel in) {
        description = in.readString();
        makeAndModel = in.readString();
        regNumber = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public String getRegNumber() {
        return regNumber;
    }

    /**
     * True when nothing describes the vehicle.
     */
    public boolean isEmpty() {
        // Strings made only of whitespace count as blank, so a vehicle with nothing but spaces in
        // each field is empty.
        return StringUtils.isAllBlank(description, makeAndModel, regNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(makeAndModel);
        dest.writeString(regNumber);
    }

    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
