/*
 * Represents a geographic point with latitude, longitude, heading and a timestamp string, usable
 * three ways: as ORMLite columns through DatabaseField, as Gson JSON keys through SerializedName,
 * and as Android Parcel data. Coordinates are boxed Doubles, so each may be null. getHeading
 * substitutes 0 for a missing heading, while latitude and longitude are returned as stored. The
 * timestamp stays a string and is turned into a long on demand through the shared format
 * utilities.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.io.Serializable;

public class MapPoint implements Serializable, Parcelable {
   @DatabaseField(columnName = "mp_timestamp")
   @SerializedName("timestamp")
    private String timestamp;
    @DatabaseField(columnName = "mp_lat")
    @SerializedName("latitude")
    private Double latitude;
    @DatabaseField(columnName = "mp_long")
    @SerializedName("longitude")
    private Double longitude;
    @DatabaseField(columnName = "mp_heading")
    @SerializedName("heading")
    private Double heading;

    public MapPoint() {
    }

    /**
     * The timestamp stays null here.
     */
    public MapPoint(Double latitude, Double longitude, Double heading) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.heading = heading;
    }

    /**
     * Copies all four fields; Double and String are immutable, so the copy shares no mutable state
     * with the source.
     */
    public MapPoint(MapPoint mapPoint) {
        this.timestamp = mapPoint.timestamp;
        this.latitude = mapPoint.latitude;
        this.longitude = mapPoint.longitude;
        this.heading = mapPoint.heading;
    }

   public String getTimestamp() {
   	return timestamp;
   }

   public void setTimestamp(String timestamp) {
   	this.timestamp = timestamp;
   }

   /**
    * Parses on every call through the default FormatUtilities instance, so what a null or
    * malformed timestamp yields depends on that parser.
    */
   public long getTimestampAsLong() {
      return FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().parseTimestampFromJson(timestamp);
   }

   public Double getLatitude() {
      return latitude;
   }

   public void setLatitude(Double latitude) {
   	this.latitude = latitude;
   }

   public Double getLongitude() {
   	return longitude;
   }

   public void setLongitude(Double longitude) {
   	this.longitude = longitude;
   }

   /**
    * Returns 0 instead of null when no heading was set, so callers get a plain number even for
    * points built without one.
    */
   public Double getHeading() {
       return heading == null ? 0d : heading;
   }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Doubles so null coordinates survive the round trip. The
        // Parcel constructor reads the same four values in the same order.
        dest.writeString(this.timestamp);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeValue(this.heading);
    }

    protected MapPoint(Parcel in) {
        this.timestamp = in.readString();
        // Double's class loader is enough because only Doubles or nulls were written.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.heading = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<MapPoint> CREATOR = new Parcelable.Creator<MapPoint>() {
        @Override
        public MapPoint createFromParcel(Parcel source) {
            return new MapPoint(source);
        }

        @Override
        public MapPoint[] newArray(int size) {
            return new MapPoint[size];
        }
    };
}
