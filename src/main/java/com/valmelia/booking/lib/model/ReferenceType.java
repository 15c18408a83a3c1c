/*
 * Describes a kind of reference, with its name, whether it is mandatory, whether values must come
 * from a list, a status and a default reference. The same class is an ORMLite row in the
 * reference_type table, a Gson object for the fields with SerializedName, and a Parcelable. The
 * copy constructor, equals, hashCode and the Parcel methods call the AbstractStorableEntity
 * superclass first for the inherited fields. The fields of this class follow in a fixed order.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.ReferenceTypeDao;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;

@DatabaseTable(tableName = "reference_type", daoClass = ReferenceTypeDao.class)
public class ReferenceType extends AbstractStorableEntity implements EndpointDependentEntity, Parcelable, Serializable {

    /**
     * Stored by constant name in the status column, so renaming a constant leaves old rows holding
     * a name it no longer matches.
     */
    public enum Status {
        CURRENT,
        ON_HOLD,
        DELETED,
        DISABLED
    }

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    @SerializedName("mandatory")
    @DatabaseField(columnName = "mandatory")
    private boolean mandatory;

    @SerializedName("mustBeInList")
    @DatabaseField(columnName = "mustBeInList")
    private boolean mustBeInList;

    @DatabaseField(columnName = "status", dataType = DataType.ENUM_STRING)
    @CustomJsonRule
    private Status status;

    /**
     * Stored as a serialized blob in this row, not in its own table, so the whole DefaultReference
     * object is written with each row.
     */
    @SerializedName("defaultReference")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DefaultReference defaultReference;

    public ReferenceType() {
    }

    public ReferenceType(ReferenceType other) {
        super(other);
        name = other.name;
        mandatory = other.mandatory;
        mustBeInList = other.mustBeInList;
        status = other.status;
        // The copy shares defaultReference with the source and does not duplicate it.
        defaultReference = other.defaultReference;
    }

    public DefaultReference getDefaultReference() {
        return defaultReference;
    }

    public void setDefaultReference(DefaultReference defaultReference) {
        this.defaultReference = defaultReference;
    }

    public boolean isMustBeInList() {
        return mustBeInList;
    }

    public void setMustBeInList(boolean mustBeInList) {
        this.mustBeInList = mustBeInList;
    }

    public String getName() {
        return name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass fields must match first. Then mandatory, name, defaultReference, status
        // and mustBeInList are compared, the same set that hashCode mixes.
        if (!super.equals(o)) return false;

        ReferenceType that = (ReferenceType) o;

        if (mandatory != that.mandatory) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (defaultReference != null ? !defaultReference.equals(that.defaultReference) : that.defaultReference != null) return false;
        if (status != that.status) return false;
        return mustBeInList == that.mustBeInList;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (mandatory ? 1 : 0);
        result = 31 * result + (mustBeInList ? 1 : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (defaultReference != null ? defaultReference.hashCode() : 0);
        return result;
    }

    public static final Creator<ReferenceType> CREATOR = new Creator<ReferenceType>() {
        @Override
        public ReferenceType[] newArray(int size) {
            return new ReferenceType[size];
        }

        @Override
        public ReferenceType createFromParcel(Parcel in) {
            ReferenceType object = new ReferenceType();
            // Reads the superclass fields first, mirroring writeToParcel, then the rest in the
            // order they were written. The booleans come back true only for int 1.
            object.readFromParcel(in);
            object.name = in.readString();
            object.mandatory = in.readInt() == 1;
            object.mustBeInList = in.readInt() == 1;
            object.status = Utilities.lookupEnumByName(Status.class, in.readString());
            object.defaultReference = (DefaultReference) in.readSerializable();

            return object;
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.name);
        out.writeInt(mandatory ? 1 : 0);
        out.writeInt(mustBeInList ? 1 : 0);
        // A null status goes over as a null string, and a set one goes by its name, for example
        // "ON_HOLD", which createFromParcel maps back with lookupEnumByName.
        out.writeString(status == null ? null : status.name());
        out.writeSerializable(defaultReference);
    }
}
