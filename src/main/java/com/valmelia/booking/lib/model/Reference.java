/*
 * Models a reference value tied to a reference type, mapped from JSON by Gson names and passed
 * between components as a Parcel. It keeps only a remote id, so the account and local id methods
 * from its interfaces return fixed values and ignore writes. setReferenceType keeps the numeric
 * type id in step with the linked ReferenceType object. The Parcel carries that object in full,
 * but Java serialization skips it because the field is transient.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;

public class Reference implements Serializable, Parcelable, EndpointDependentEntity, IStorable {

    @SerializedName("id")
    private Long id;
    @SerializedName("type")
    private long referenceTypeId;
    @SerializedName("refname")
    private String value;
    @CustomJsonRule
    private transient ReferenceType referenceType;

    @Override
    public Long getRemoteId() {
        // A null id reads as 0, so callers cannot tell a reference with no id from one whose
        // remote id is 0.
        return id == null ? 0 : id;
    }

    @Override
    public void setRemoteId(Long remoteId) {
        id = remoteId;
    }

    public long getReferenceTypeId() {
        return referenceTypeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(ReferenceType referenceType) {
        this.referenceType = referenceType;
        // Keeps referenceTypeId matching the linked object, and clearing the type sets the id to
        // 0.
        referenceTypeId = referenceType == null ? 0 : referenceType.getRemoteId();
    }

    @Override
    public int getAccountId() {
        return -1;
    }

    @Override
    public void setAccountId(int accountId) {

    }

    @Override
    public long getLocalId() {
        return 0;
    }

    @Override
    public void setLocalId(long localId) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes over as a string so that a null id survives: createFromParcel turns null
        // back into null and, say, "42" into 42L.
        dest.writeString(id == null ? null : String.valueOf(id));
        dest.writeLong(referenceTypeId);
        dest.writeString(value);
        dest.writeParcelable(referenceType, flags);
    }

    public static final Parcelable.Creator<Reference> CREATOR = new Parcelable.Creator<Reference>() {
        @Override
        public Reference[] newArray(int size) {
            return new Reference[size];
        }

        @Override
        public Reference createFromParcel(Parcel in) {
            Reference reference = new Reference();
            String idString = in.readString();
            reference.id = idString == null ? null : Long.parseLong(idString);
            reference.referenceTypeId = in.readLong();
            reference.value = in.readString();
            reference.referenceType = in.readParcelable(ReferenceType.class.getClassLoader());

            return reference;
        }
    };

    public Reference() {

    }

    /**
     * Copies each field; the copy shares the same ReferenceType instance as the source.
     */
    public Reference(Reference other) {
        id = other.id;
        referenceTypeId = other.referenceTypeId;
        value = other.value;
        referenceType = other.referenceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reference reference = (Reference) o;

        // Compares all four fields, the same set hashCode mixes, so references with equal id, type
        // id, value and type object are equal.
        if (referenceTypeId != reference.referenceTypeId) return false;
        if (id != null ? !id.equals(reference.id) : reference.id != null) return false;
        if (value != null ? !value.equals(reference.value) : reference.value != null) return false;
        return referenceType != null ? referenceType.equals(reference.referenceType) : reference.referenceType == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Folds the 64-bit type id into 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (referenceTypeId ^ (referenceTypeId >>> 32));
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (referenceType != null ? referenceType.hashCode() : 0);
        return result;
    }
}
