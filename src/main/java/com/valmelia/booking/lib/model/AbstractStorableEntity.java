/*
 * Base for stored model objects. It holds a local id generated by the database, a server id and an
 * account id, and supplies the copy, equality, hashing and parcel helpers that subclasses build
 * on. Address calls the copy constructor, writeToParcel and readFromParcel through super first, so
 * these three fields lead its parcel. Address also extends equals and hashCode with its own
 * fields.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;

/**
 * A reasonable place to put parcelable and other things of local id and remote id assigned,
 * plus equality criteria.
 */
public abstract class AbstractStorableEntity implements IStorable, Serializable {
    @DatabaseField(columnName = "_id", generatedId = true) @CustomJsonRule
    private long localId;
    @SerializedName("id")
    @DatabaseField(columnName = "remote_id")
    private Long remoteId;
    @DatabaseField(columnName = "account_id") @CustomJsonRule
    private int accountId;

    protected AbstractStorableEntity() {
    }

    protected AbstractStorableEntity(AbstractStorableEntity copyFrom) {
        this.localId = copyFrom.localId;
        this.remoteId = copyFrom.remoteId;
        this.accountId = copyFrom.accountId;
    }

    @Override public long getLocalId() {
        return localId;
    }

    @Override public void setLocalId(long localId) {
        this.localId = localId;
    }

    @Override public Long getRemoteId() {
        return remoteId;
    }

    @Override public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    @Override public int getAccountId() {
        return accountId;
    }

    @Override public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(localId);
        // The remote id travels as a string so that null can be written; readString then returns
        // null, and readFromParcel turns that back into a null Long.
        dest.writeString(remoteId == null ? null : String.valueOf(remoteId));
        dest.writeInt(accountId);
    }

    /**
     * Must read in exactly the order writeToParcel wrote: long local id, string remote id, int
     * account id.
     */
    public void readFromParcel(final Parcel in) {
        setLocalId(in.readLong());
        final String remoteIdString = in.readString();
        setRemoteId(remoteIdString == null ? null : Long.parseLong(remoteIdString));
        setAccountId(in.readInt());
    }

    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        // The class must match exactly, so instances of two different subclasses are never equal,
        // even with identical ids.
        if (o == null || getClass() != o.getClass()) return false;

        final AbstractStorableEntity that = (AbstractStorableEntity) o;

        if (accountId != that.accountId) return false;
        if (localId != that.localId) return false;
        if (remoteId != null ? !remoteId.equals(that.remoteId) : that.remoteId != null)
            return false;

        return true;
    }

    @Override public int hashCode() {
        // Folds the 64-bit local id into an int by XORing its high and low halves. For example,
        // local id 5, no remote id and account 2 give 5, then 155, then 4807.
        int result = (int) (localId ^ (localId >>> 32));
        result = 31 * result + (remoteId != null ? remoteId.hashCode() : 0);
        result = 31 * result + accountId;
        return result;
    }
}
