/*
 * Pickup time for a booking, either ASAP or at a given moment, held as a Date plus a Type. The
 * constructors choose the type from whether a date is given. equals and hashCode compare to the
 * minute in the default time zone. getJobDate turns a pickup time into the JSON date string, while
 * ASAP bookings produce none.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.Date;

public class BookingDate implements Parcelable {
	private Date date;
	private Type type;

	public BookingDate() {
		// With no date the booking is ASAP, yet the date still holds the current time.
		this((Date) null);
	}

	public BookingDate(Date date) {
		this.type = date == null ? Type.ASAP : Type.PICKUP;
		if (date != null) {
			this.date = date;
		} else {
			this.date = new Date();
		}
	}

	/**
	 * To create exact copy of date (time + type)
	 * @param date
	 */
	public BookingDate (Date date, Type type){
		// Takes both values as given, so unlike the one-argument constructor this can leave the
		// date or the type null.
		this.date = date;
		this.type = type;
	}

	/**
	 *  <p>
	 *	create copy of {@link BookingDate}
	 *	</p>
	 */
	public BookingDate(BookingDate copyFrom) {
		// Both instances share the same mutable Date object, so changing it through one is seen by
		// the other.
		this.type = copyFrom.type;
		this.date = copyFrom.date;
	}

	protected BookingDate(Parcel in) {
		long t = in.readLong();
		// -1 marks a null date or a null type, mirroring writeToParcel. The type is restored by
		// ordinal (ASAP 0, PICKUP 1), so reordering the enum changes what existing parcels mean.
		date = (t != -1 ? new Date(t) : null);
		int tmpType = in.readInt();
		type = (tmpType == -1 ? null : Type.values()[tmpType]);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getTimeInMillis() {
		// A null date reports 0.
		return date == null ? 0 : date.getTime();
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isAsap() {
		return type == Type.ASAP;
	}

	@Override
    public boolean equals(Object another) {
        if (another instanceof BookingDate) {
           BookingDate anotherDate = (BookingDate)another;
           if (isAsap() != anotherDate.isAsap())             return false;
           // If either date is null, they are equal only when both are.
           if (getDate() == null || anotherDate.getDate() == null) return getDate() == anotherDate.getDate();
           // Compares calendar fields in the default time zone down to the minute, so 10:15:05 and
           // 10:15:59 on the same day are equal. The type is compared only through isAsap.
           if (getDate().getYear() != anotherDate.getDate().getYear()) return false;
           if (getDate().getMonth() != anotherDate.getDate().getMonth()) return false;
           if (getDate().getDate() != anotherDate.getDate().getDate()) return false;
           if (getDate().getHours() != anotherDate.getDate().getHours()) return false;
           if (getDate().getMinutes() != anotherDate.getDate().getMinutes())  return false;
        } else {
            return false;
        }

        return true;
    }

	@Override
	public int hashCode() {
		// Uses the same ASAP flag and minute-level fields as equals, so equal dates hash alike.
		int result = isAsap() ? 1 : 0;
		Date d = getDate();
		if (d != null) {
			result = 31 * result + d.getYear();
			result = 31 * result + d.getMonth();
			result = 31 * result + d.getDate();
			result = 31 * result + d.getHours();
			result = 31 * result + d.getMinutes();
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date != null ? date.getTime() : -1L);
		dest.writeInt(type == null ? -1 : type.ordinal());
	}

	public static final Parcelable.Creator<BookingDate> CREATOR = new Parcelable.Creator<BookingDate>() {
		@Override
		public BookingDate createFromParcel(Parcel in) {
			return new BookingDate(in);
		}

		@Override
		public BookingDate[] newArray(int size) {
			return new BookingDate[size];
		}
	};

	public enum Type {ASAP, PICKUP}

	public String getJobDate() {
		// ASAP bookings return null. Otherwise a null date is replaced with the current time
		// before formatting.
		return isAsap() ? null : FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatDateForJson(getDate() != null ? getDate() : new Date());
	}
}
