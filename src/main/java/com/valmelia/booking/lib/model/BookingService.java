/*
 * Models a bookable service type that is stored in the services table and filled from JSON; active
 * uses CustomJsonRule instead of a Gson name. Parceling is split: writeToParcel writes the
 * superclass state and then the fields, and CREATOR reads them back inline in the same order, so
 * any field change must be made in both places. The service parameters are stored as one
 * serialized column and are parceled after a presence marker. The copy constructor builds a new
 * parameter list, but that list holds the same ServiceParameter objects as the original.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.BookingServiceDao;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(daoClass = BookingServiceDao.class, tableName = "services")
public class BookingService extends AbstractStorableEntity implements Parcelable, Serializable {
    public static final Creator<BookingService> CREATOR = new Creator<BookingService>() {
        @Override
        public BookingService createFromParcel(Parcel source) {
            BookingService result = new BookingService();
            result.readFromParcel(source);
            // Each read follows the order of the writes in writeToParcel, starting after the
            // superclass state.
            result.mode = source.readString();
            result.name = source.readString();
            result.checkCapacityManagement = source.readInt() == 1;
            result.hideDriverInfo = source.readInt() == 1;
            result.supportDeliveryConfirmation = source.readInt() == 1;
            result.active = source.readInt() == 1;
            result.maxSeats = source.readInt();
            result.description = source.readString();
            // A marker of 1 means a typed list follows. For the -1 marker written for a null list,
            // the field keeps its initializer's empty list, so a null list comes back as an empty
            // one.
            if (source.readInt() > 0) {
                result.serviceParameters = new ArrayList<>();
                source.readTypedList(result.serviceParameters, ServiceParameter.CREATOR);
            }
            // The icon travels as its enum name and is turned back into a constant by name.
            result.vehicleTypeIcon = Utilities.lookupEnumByName(VehicleTypeIcon.class, source.readString());
            return result;
        }

        @Override
        public BookingService[] newArray(int size) {
            return new BookingService[size];
        }
    };
    @SerializedName("type")
    @DatabaseField(columnName = "mode", dataType = DataType.STRING)
    private String mode;
    @SerializedName("name")
    @DatabaseField(columnName = "name", dataType = DataType.STRING)
    private String name;
    @SerializedName("checkCapacityManagement")
    @DatabaseField(columnName = "checkCapacityManagement", dataType = DataType.BOOLEAN)
    private boolean checkCapacityManagement;
    @SerializedName("hideDriverInfoOnWebTracking")
    @DatabaseField(columnName = "hideDriverInfo", dataType = DataType.BOOLEAN)
    private boolean hideDriverInfo;
    @SerializedName("supportDeliveryConfirmation")
    @DatabaseField(columnName = "supportDeliveryConfirmation", dataType = DataType.BOOLEAN)
    private boolean supportDeliveryConfirmation;
    @DatabaseField(columnName = "active", dataType = DataType.BOOLEAN)
    @CustomJsonRule
    private boolean active;
    @SerializedName("serviceParameters")
    @DatabaseField(columnName = "parameters", dataType = DataType.SERIALIZABLE)
    private ArrayList<ServiceParameter> serviceParameters = new ArrayList<>();
    @SerializedName("maxSeats")
    @DatabaseField(columnName = "maxSeats", dataType = DataType.INTEGER)
    private int maxSeats;
    @SerializedName("description")
    @DatabaseField(columnName = "description", dataType = DataType.STRING)
    private String description;
    @SerializedName("icon")
    @DatabaseField(columnName = "icon")
    private VehicleTypeIcon vehicleTypeIcon;

    public BookingService() {
    }


    /**
     * Copy constructor
     *
     * @param service BookingService
     */
    public BookingService(BookingService service) {
        super(service);
        this.mode = service.mode;
        this.name = service.name;
        this.checkCapacityManagement = service.checkCapacityManagement;
        this.hideDriverInfo = service.hideDriverInfo;
        this.supportDeliveryConfirmation = service.supportDeliveryConfirmation;
        this.active = service.active;
        this.maxSeats = service.maxSeats;
        this.description = service.description;
        this.vehicleTypeIcon = service.vehicleTypeIcon;
        // serviceParameters is copied into a new list, so the copy does not share the original's list.
        this.serviceParameters = service.serviceParameters != null ? new ArrayList<>(service.serviceParameters) : null;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getFilteredServiceName() {
        if (name != null) {
            // Anything from the first "(" onward is cut off and the rest is trimmed; for example,
            // "Standard (4 seats)" becomes "Standard". A name without "(" is returned unchanged,
            // and a null name gives "".
            return name.contains("(") ? name.substring(0, name.indexOf("(")).trim() : name;
        } else {
            return "";
        }
    }

    public List<ServiceParameter> getServiceParameters() {
        // This returns the internal list itself, so changes made by the caller change this
        // service.
        return serviceParameters;
    }

    public VehicleTypeIcon getVehicleTypeIcon() {
        return vehicleTypeIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mode);
        dest.writeString(this.name);
        dest.writeInt(this.checkCapacityManagement ? 1 : 0);
        dest.writeInt(this.hideDriverInfo ? 1 : 0);
        dest.writeInt(this.supportDeliveryConfirmation ? 1 : 0);
        dest.writeInt(this.active ? 1 : 0);
        dest.writeInt(this.maxSeats);
        dest.writeString(this.description);

        // A -1 marks a null list, and a 1 means the typed list follows; CREATOR checks for a
        // positive marker.
        if (this.serviceParameters == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeTypedList(this.serviceParameters);
        }

        // A null vehicleTypeIcon is written as a null string.
        dest.writeString(vehicleTypeIcon != null ? vehicleTypeIcon.name() : null);
    }

    /**
     * Two services are equal only in case the superclass considers them equal and all of their
     * own fields, including service parameters and vehicle type icon, are equal.
     *
     * @param o object to compare to
     * @return true if both services are equal
     */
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

        BookingService service = (BookingService) o;

        if (active != service.active) {
            return false;
        }

        if (checkCapacityManagement != service.checkCapacityManagement) {
            return false;
        }
        if (hideDriverInfo != service.hideDriverInfo) {
            return false;
        }
        if (supportDeliveryConfirmation != service.supportDeliveryConfirmation) {
            return false;
        }
        if (mode != null ? !mode.equals(service.mode) : service.mode != null) {
            return false;
        }
        if (name != null ? !name.equals(service.name) : service.name != null) {
            return false;
        }

        if (maxSeats != service.maxSeats) {
            return false;
        }

        if (description != null ? !description.equals(service.description) : service.description != null) {
            return false;
        }

        if (serviceParameters != null ? !serviceParameters.equals(service.serviceParameters) : service.serviceParameters != null) {
            return false;
        }

        // Enum constants are compared by identity, which also matches two null icons.
        return vehicleTypeIcon == service.vehicleTypeIcon;

    }

    @Override
    public int hashCode() {
        // The hash leaves out serviceParameters and vehicleTypeIcon; this still agrees with
        // equals, because equal services always have equal values for the fields that are hashed.
        int result = super.hashCode();
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (checkCapacityManagement ? 1 : 0);
        result = 31 * result + (hideDriverInfo ? 1 : 0);
        result = 31 * result + (supportDeliveryConfirmation ? 1 : 0);
        result = 31 * result + maxSeats;
        return result;
    }

    public boolean isCheckCapacityManagement() {
        return checkCapacityManagement;
    }

    public boolean isHideDriverInfo() {
        return hideDriverInfo;
    }

    public int getMaxSeats() {
        return maxSeats;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A service counts as a courier exactly when it supports delivery confirmation.
     */
    public boolean isCourier() {
        return supportDeliveryConfirmation;
    }
}
