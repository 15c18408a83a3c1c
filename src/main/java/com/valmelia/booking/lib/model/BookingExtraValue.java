/*
 * Holds one chosen extra as a flat value: a local id, a name, a quantity kept as a string, and the
 * remote extra id. It is built from a BookingExtra or copied from another value, and it can be
 * parceled or serialized. The quantity is fixed when the value is built from an extra, and
 * getCount, toString and the name sort all read from that string.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BookingExtraValue implements Parcelable, Comparable<BookingExtraValue>, Serializable {

    public static final Parcelable.Creator<BookingExtraValue> CREATOR = new Parcelable.Creator<BookingExtraValue>() {
        @Override
        public BookingExtraValue createFromParcel(Parcel source) {
            // Reads the four fields in the order writeToParcel writes them.
            return new BookingExtraValue(source);
        }

        @Override
        public BookingExtraValue[] newArray(int size) {
            return new BookingExtraValue[size];
        }
    };

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;
    @SerializedName("extrasId")
    private long extraId;
    @SerializedName("enabled")
    private final boolean enabled = true;

    protected BookingExtraValue(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.value = in.readString();
        this.extraId = in.readLong();
    }

    public BookingExtraValue(BookingExtra extra) {
        // The id takes the extra's local id, while extraId takes its remote id.
        this.id = extra.getLocalId();
        this.name = extra.getName();
        // A NUMERIC extra with count 3 gives "3"; a LOGICAL extra always gives "1", whatever its
        // count.
        this.value = extra.getType() == BookingExtra.CountType.NUMERIC ? String.valueOf(extra.getCount()) : "1";
        this.extraId = extra.getRemoteId();
    }

    public BookingExtraValue(BookingExtraValue extraValue) {
        this.id = extraValue.id;
        this.name = extraValue.name;
        this.value = extraValue.value;
        this.extraId= extraValue.extraId;
    }

    public int getCount() {
        // A null value, or one that is not a number, gives 0.
        return NumberUtils.toInt(value, 0);
    }

    public long getExtraId() {
        return extraId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeLong(this.extraId);
    }

    @Override
    public int compareTo(@NonNull BookingExtraValue another) {
        return StringUtils.defaultString(name).toLowerCase()
                .compareTo(StringUtils.defaultString(another.name).toLowerCase());
    }

    @Override
    public String toString() {
        // A value of "3" gives "name × 3"; a count of 1 or less, or a value that cannot be parsed,
        // gives only the name.
        return name + (getCount() > 1 ? (" " + '\u00D7' + " " + getCount()) : "");
    }

    public String getName() {
        return name;
    }
}
