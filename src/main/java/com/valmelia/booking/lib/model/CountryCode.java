/*
 * Holds a country's name, dialling code and region code, sorts by name and passes between
 * components as a Parcelable. The parcel constructor and writeToParcel must keep the same order:
 * name, phoneCode, code, then isDefault as one byte.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * A country with its dialling code, read from the country_codes assets. code is the ISO region,
 * e.g. "GB"; phoneCode may contain spaces, e.g. "+1 264". isDefault marks the country chosen when
 * several share a dialling code.
 */
public class CountryCode implements Parcelable, Comparable<CountryCode> {

    private String name;
    private String phoneCode;
    private String code;
    /**
     * Only the parcel constructor sets this; the public constructor leaves it false.
     */
    private boolean isDefault;

    public CountryCode(String name, String phoneCode, String code) {
        this.name = name;
        this.phoneCode = phoneCode;
        this.code = code;
    }

    protected CountryCode(Parcel in) {
        name = in.readString();
        phoneCode = in.readString();
        code = in.readString();
        isDefault = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    /**
     * Strips every space, so "+1 264" becomes "+1264"; a null phoneCode throws.
     */
    public String getPhoneCodeNonSpaced() {
        return phoneCode.replace(" ", "");
    }

    public String getCode() {
        return code;
    }

    /**
     * Lower-cases with the default locale, e.g. "GB" gives "gb".
     */
    public String getLowerCaseCode() {
        return code.toLowerCase();
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Alphabetical by country name.
     */
    @Override
    public int compareTo(@NonNull CountryCode another) {
        // Case is ignored, so "france" and "France" compare as equal; a null name on either side
        // throws.
        return name.compareToIgnoreCase(another.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phoneCode);
        dest.writeString(code);
        // The flag is written as one byte, 1 or 0, and the parcel constructor reads it back as
        // true when the byte is not 0.
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    public static final Parcelable.Creator<CountryCode> CREATOR = new Parcelable.Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source);
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
