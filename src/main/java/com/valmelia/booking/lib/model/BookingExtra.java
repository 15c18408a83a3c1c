/*
 * Models an optional extra that can be added to a booking; it is stored in the booking_extras
 * table and filled from JSON through its Gson names. The count field has no database annotation,
 * so it is not stored in the table, but it does travel in parcels. Parceling goes through
 * readFromParcel and writeToParcel, which both handle the superclass state first and then this
 * class's fields in one fixed order. Sorting is by name without regard to case, while equality and
 * hashing use the superclass state plus maxCount, name and type.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.BookingExtraDao;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(daoClass = BookingExtraDao.class, tableName = "booking_extras")
public class BookingExtra extends AbstractStorableEntity implements Parcelable, Comparable<BookingExtra> {

    public static final Creator<BookingExtra> CREATOR = new Creator<BookingExtra>() {
        @Override
        public BookingExtra createFromParcel(Parcel source) {
            // The private no-arg constructor builds an empty instance, and readFromParcel then
            // fills it in the order writeToParcel wrote it.
            BookingExtra result = new BookingExtra();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public BookingExtra[] newArray(int size) {
            return new BookingExtra[size];
        }
    };

    @SerializedName("name")
    @DatabaseField(columnName = "name", dataType = DataType.STRING)
    private String name;
    @SerializedName("maxValue")
    @DatabaseField(columnName = "max_value", dataType = DataType.INTEGER)
    private int maxCount;
    @SerializedName("type")
    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    private String type;
    /**
     * The count has no column, so a copy loaded from the database starts at 0 until setCount is
     * called.
     */
    private int count;
    @SerializedName("isDefault")
    @DatabaseField(columnName = "is_default", dataType = DataType.BOOLEAN)
    private boolean isDefault;

    private BookingExtra() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public CountType getType() {
        // Enum.valueOf throws IllegalArgumentException for a type string that is not LOGICAL or
        // NUMERIC, and NullPointerException when type is null.
        return CountType.valueOf(type);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isNumerous() {
        // An extra counts as numerous only when it is NUMERIC and allows more than one; for
        // example, maxCount 3 gives true, and maxCount 1 gives false.
        return getType() == CountType.NUMERIC && maxCount > 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeInt(this.maxCount);
        dest.writeString(this.type);
        dest.writeInt(this.count);
        // The boolean is written as an int, and readFromParcel treats only 1 as true.
        dest.writeInt(isDefault ? 1 : 0);
    }

    @Override
    public int compareTo(@NonNull BookingExtra another) {
        // A null name is read as an empty string, so extras without a name sort first;
        // lower-casing uses the default locale.
        return StringUtils.defaultString(name).toLowerCase()
                .compareTo(StringUtils.defaultString(another.name).toLowerCase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        // The count and isDefault fields are not compared, so the same extra with different counts
        // still counts as equal.
        BookingExtra that = (BookingExtra) o;

        if (maxCount != that.maxCount) {
            return false;
        }

        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }

        return type != null ? type.equals(that.type) : that.type == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + maxCount;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A count above 1 adds a multiplication sign; for example, name "Seat" with count 2 gives
        // "Seat × 2", while a count of 0 or 1 gives only the name.
        return name + (count > 1 ? (" " + '\u00D7' + " " + count) : "");
    }

    @Override
    public void readFromParcel(Parcel source) {
        // The read order must match writeToParcel exactly, or every later field is read from the
        // wrong bytes.
        super.readFromParcel(source);
        this.name = source.readString();
        this.maxCount = source.readInt();
        this.type = source.readString();
        this.count = source.readInt();
        this.isDefault = source.readInt() == 1;
    }

    public enum CountType {
        LOGICAL, NUMERIC
    }

}
