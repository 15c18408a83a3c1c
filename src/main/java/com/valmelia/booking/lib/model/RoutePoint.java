/*
 * Holds a latitude and longitude pair, which Gson reads from the JSON keys lat and lng, and passes
 * it between components as a Parcelable.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A position on the map, e.g. where the booking's vehicle is.
 */
public class RoutePoint implements Parcelable {

    /**
     * Boxed Doubles, so a coordinate missing from the JSON stays null instead of becoming 0.0.
     */
    @SerializedName("lat")
    private Double lat;
    @SerializedName("lng")
    private Double lng;

    public RoutePoint() {
    }

    /**
     * readValue gives null for a coordinate written as null, so a partly filled point survives the
     * parcel; reading lat then lng must match writeToParcel.
     */
    protected RoutePoint(Parcel in) {
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lng = (Double) in.readValue(Double.class.getClassLoader());
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(lat);
        dest.writeValue(lng);
    }

    public static final Parcelable.Creator<RoutePoint> CREATOR = new Parcelable.Creator<RoutePoint>() {
        @Override
        public RoutePoint createFromParcel(Parcel source) {
            return new RoutePoint(source);
        }

        @Override
        public RoutePoint[] newArray(int size) {
            return new RoutePoint[size];
        }
    };
}
