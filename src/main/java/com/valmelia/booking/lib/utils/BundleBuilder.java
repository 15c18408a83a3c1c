/*
 * Fills one Bundle through chained calls: every put writes a single key and returns the same
 * builder. build hands back that very Bundle instead of a copy, so later puts still change it.
 * Writing a key again replaces the earlier value, as Bundle does. Overloads are picked by the
 * argument's static type, so a bare null value matches several of them and does not compile
 * without a cast.
 */
package com.valmelia.booking.lib.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BundleBuilder {

    private Bundle mBundle;

    public BundleBuilder() {
        mBundle = new Bundle();
    }

    public BundleBuilder put(@NonNull String key, boolean value) {
        mBundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, byte value) {
        mBundle.putByte(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, char value) {
        mBundle.putChar(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, short value) {
        mBundle.putShort(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, long value) {
        mBundle.putLong(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, float value) {
        mBundle.putFloat(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, double value) {
        mBundle.putDouble(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, String value) {
        mBundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, CharSequence value) {
        mBundle.putCharSequence(key, value);
        return this;
    }

    public BundleBuilder put(@NonNull String key, Parcelable parcelable) {
        mBundle.putParcelable(key, parcelable);
        return this;
    }

    public BundleBuilder put(@NonNull String key, List<? extends Parcelable> parcelables) {
        // putParcelableArrayList takes an ArrayList, so any List is copied into one. The list
        // itself must not be null, since copying it would throw.
        mBundle.putParcelableArrayList(key, new ArrayList<>(parcelables));
        return this;
    }

    public BundleBuilder putSerializable(@NonNull String key, Serializable serializable) {
        mBundle.putSerializable(key, serializable);
        return this;
    }

    public BundleBuilder putNotEmpty(@NonNull String key, String value) {
        // The key is written only when StringUtilities.isNullOrEmpty returns false, so to a reader
        // an absent key and a skipped empty value look the same.
        if (!StringUtilities.isNullOrEmpty(value)) {
            put(key, value);
        }
        return this;
    }

    public BundleBuilder putNotEmpty(@NonNull String key, Parcelable value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }

    public Bundle build() {
        return mBundle;
    }
}
