/*
 * Stores one pickup or drop point of a booking as an Address subclass that ORMLite persists in the
 * "stops" table, Gson serializes and Android passes as a Parcel. On top of the address it holds
 * airport data: flight number, flight status and delay, scheduled landing and arrival times,
 * hold-off time and meeting type. merge, resetAirportInfo and detachFlight clear different groups
 * of these fields when the place or flight changes. The landing date is kept as a lazily built
 * BookingDate that setScheduledLandingDate invalidates. writeToParcel and CREATOR must keep the
 * same field order, and both start with the Address part.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.DateUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.util.Date;

@DatabaseTable(tableName = "stops", daoClass  = MagentaBaseDao.class)
public class BookingStop extends Address implements Comparable<BookingStop> {

    @SerializedName("eta")
    @DatabaseField(columnName = "eta")
    private int eta;
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_INTEGER)
    @CustomJsonRule(name = "type")
    private StopType type;
    /**
     * Foreign key to the owning booking; it is required in the database but transient, so neither
     * Gson nor the parcel carries it, and a stop read from a Parcel has no booking until
     * setBooking is called.
     */
    @DatabaseField(columnName = "booking_id", canBeNull = false, foreign = true)
    @CustomJsonRule
    private transient Booking booking;
    @SerializedName("postcode")
    @DatabaseField(columnName = "postcode", dataType = DataType.STRING)
    private String postcode;
    @DatabaseField(columnName = "landing", dataType = DataType.DATE)
    @CustomJsonRule(name = "scheduledLandingDate")
    private Date scheduledLandingDate;
    @DatabaseField(columnName = "arrival", dataType = DataType.DATE)
    @CustomJsonRule(name = "scheduledArrivalDate")
    private Date scheduledArrivalDate;
    @DatabaseField(columnName = "airport_pickup_date", dataType = DataType.DATE)
    @CustomJsonRule(name = "airportPickupTime")
    private Date airportPickupTime;
    @SerializedName("flightNumber")
    @DatabaseField(columnName = "flight_number")
    private String flightNumber;
    @SerializedName("stopStatus")
    @DatabaseField(columnName = "stop_status")
    private StopStatus stopStatus;
    /**
     * Boxed so that "no hold-off" (null) is distinct from zero; getHoldOffTimeAsInt maps null to
     * 0.
     */
    @SerializedName("holdOffTime")
    @DatabaseField(columnName = "hold_off")
    private Integer holdOffTime;
    @DatabaseField(columnName = "flight_status", dataType = DataType.ENUM_INTEGER)
    @CustomJsonRule(name = "flightStatus")
    private FlightStatus flightStatus;
    /**
     * Cache built from scheduledLandingDate by getLandingDate; it has no database column and is
     * not parcelled, so it is rebuilt after loading.
     */
    @CustomJsonRule
    private transient BookingDate landingDate;
    @DatabaseField(columnName = "airport_meeting_type", dataType = DataType.ENUM_INTEGER)
    @CustomJsonRule(name = "airportMeetingType")
    private AirportMeetingType airportMeetingType;
    @SerializedName("departureAirportName")
    @DatabaseField(columnName = "departureAirport")
    private String departureAirport;
    @SerializedName("flightDelay")
    @DatabaseField(columnName = "flight_delay")
    private int flightDelay;
    @DatabaseField(columnName = "meeting_place_notes")
    @CustomJsonRule(read = true)
    private String meetingPlaceNotes;

    /**
     * Clears the airport details (landing date, hold-off, flight number, meeting type, departure
     * airport, status and delay) but keeps the scheduled arrival date, which detachFlight clears
     * instead.
     */
    public void resetAirportInfo() {
        setScheduledLandingDate(null);
        setHoldOffTime(null);
        setFlightNumber(null);
        setAirportMeetingType(null);
        setDepartureAirport(null);
        setFlightStatus(null);
        setFlightDelay(0);
    }

    public BookingStop() {
        super();
    }

    public BookingStop(Address address) {
        super(address);
    }

    /**
     * Builds a stop from a Place and sets the remote id to 0 explicitly, so the result is not tied
     * to any stored stop.
     */
    public BookingStop(Place place) {
        merge(place);
        setRemoteId(0l);
    }

    /**
     * Overwrites the address fields with the place's values; going through setSource and
     * setClientAddressId keeps any logic in those setters.
     */
    public void merge(Place place) {
        address = place.getDescription();
        alias = place.getAlias();
        placeId = place.getPlaceId();
        latitude = place.getLatitude();
        longitude = place.getLongitude();
        addrId = place.getAddrId();
        specialPlaceType = place.getSpecialPlaceType();
        meetingPlace = place.getMeetingPlace();
        setSource(place.getSource());
        setClientAddressId(place.getClientAddressId());
        // When isAirport() reports false the stop cannot carry a flight, so flight number, status,
        // arrival, landing and hold-off are cleared; meeting type, departure airport and delay
        // stay as they were.
        if (!isAirport()) {
            detachFlight();
        }
    }

    /**
     * Copy constructor; the booking and eta are not copied, so the copy keeps the defaults (null
     * and 0) until they are set.
     */
    public BookingStop(BookingStop stop) {
        super(stop);
        this.type = stop.type;
        this.postcode = stop.postcode;
        // Each Date is copied into a new instance because Date is mutable, so changing the copy's
        // time cannot change the original.
        this.scheduledLandingDate = stop.scheduledLandingDate == null ? null : new Date(stop.scheduledLandingDate.getTime());
        this.scheduledArrivalDate = stop.scheduledArrivalDate == null ? null : new Date(stop.scheduledArrivalDate.getTime());
        this.airportPickupTime = stop.airportPickupTime == null ? null : new Date(stop.airportPickupTime.getTime());
        this.flightNumber = stop.flightNumber;
        this.stopStatus = stop.stopStatus;
        this.holdOffTime = stop.holdOffTime;
        this.flightStatus = stop.flightStatus;
        // The cached BookingDate is copied through its own copy constructor rather than shared.
        this.landingDate = stop.landingDate != null ? new BookingDate(stop.landingDate) : null;
        this.airportMeetingType = stop.airportMeetingType;
        this.departureAirport = stop.getDepartureAirport();
        this.flightDelay = stop.flightDelay;
        this.meetingPlaceNotes = stop.meetingPlaceNotes;
    }

    public int getFlightDelay() {
        return flightDelay;
    }

    public void setFlightDelay(int flightDelay) {
        this.flightDelay = flightDelay;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }

    public StopType getType() {
        return type;
    }

    public void setType(StopType type) {
        this.type = type;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Date getScheduledArrivalDate() {
        return scheduledArrivalDate;
    }

    public void setScheduledArrivalDate(Date scheduledArrivalDate) {
        this.scheduledArrivalDate = scheduledArrivalDate;
    }

    public Date getAirportPickupTime() {
        return airportPickupTime;
    }

    public void setAirportPickupTime(Date airportPickupTime) {
        this.airportPickupTime = airportPickupTime;
    }

    public String getFlightNumber() {
        return flightNumber;
    }


    /**
     * True only for DELAYED or EARLY with a non-zero delay; for example DELAYED with flightDelay 0
     * gives false, so no zero-minute status is shown.
     */
    public boolean shouldShowFlightStatus() {
        return (flightStatus == FlightStatus.DELAYED || flightStatus == FlightStatus.EARLY) && flightDelay != 0;
    }

    /**
     * DELAYED and EARLY both format flightDelay through DateUtilities.flightStatusWithDelay; a
     * null status or any other value gives an empty string.
     */
    public String getFlightStatusString() {
        if (flightStatus == null) {
            return "";
        }
        switch (flightStatus) {
            case DELAYED:
                return DateUtilities.flightStatusWithDelay(flightDelay);
            case EARLY:
                return DateUtilities.flightStatusWithDelay(flightDelay);
            default:
                return "";
        }
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public Integer getHoldOffTime() {
        return holdOffTime;
    }

    /**
     * Unboxes safely: a null hold-off time yields 0 instead of throwing on unboxing.
     */
    public Integer getHoldOffTimeAsInt() {
        return holdOffTime != null ? holdOffTime : 0;
    }

    public void setHoldOffTime(Integer holdOffTime) {
        this.holdOffTime = holdOffTime;
    }

    public Date getScheduledLandingDate() {
        return scheduledLandingDate;
    }

    public void setScheduledLandingDate(Date scheduledLandingDate) {
        this.scheduledLandingDate = scheduledLandingDate;
        // Drops the cached BookingDate so the next getLandingDate call rebuilds it from the new
        // date.
        this.landingDate = null;
    }

    /**
     * Builds the BookingDate on first use and returns the same instance afterwards; filling the
     * cache changes what equals and hashCode see, since both include landingDate.
     */
    public BookingDate getLandingDate() {
        if (landingDate == null) {
            landingDate = new BookingDate(scheduledLandingDate);
        }
        return landingDate;
    }

    public AirportMeetingType getAirportMeetingType() {
        return airportMeetingType;
    }

    public void setAirportMeetingType(AirportMeetingType airportMeetingType) {
        this.airportMeetingType = airportMeetingType;
    }

    public FlightStatus getFlightStatus() {
        return flightStatus;
    }

    public void setFlightStatus(FlightStatus flightStatus) {
        this.flightStatus = flightStatus;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(String departureAirport) {
        this.departureAirport = departureAirport;
    }

    public String getMeetingPlaceNotes() {
        return meetingPlaceNotes;
    }

    public void setMeetingPlaceNotes(String meetingPlaceNotes) {
        this.meetingPlaceNotes = meetingPlaceNotes;
    }

    /**
     * A stop counts as completed only in the POB or POD status; calling equals on the constant
     * makes a null status return false.
     */
    public boolean isCompleted() {
        return StopStatus.POB.equals(stopStatus) || StopStatus.POD.equals(stopStatus);
    }

    /**
     * Two stops are equal when equalsWithoutType holds and their types match, so a pickup and a
     * drop at the same place with the same data differ.
     */
    @Override
    public boolean equals(Object o) {
        if (!equalsWithoutType(o)) {
            return false;
        }
        return type == ((BookingStop) o).type;
    }

    /**
     * Each field mixed in here is also compared by equals, so equal stops produce equal hashes;
     * flight status, delay, departure airport and meeting notes are used by neither.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (postcode != null ? postcode.hashCode() : 0);
        result = 31 * result + (scheduledLandingDate != null ? scheduledLandingDate.hashCode() : 0);
        result = 31 * result + (scheduledArrivalDate != null ? scheduledArrivalDate.hashCode() : 0);
        result = 31 * result + (airportPickupTime != null ? airportPickupTime.hashCode() : 0);
        result = 31 * result + (flightNumber != null ? flightNumber.hashCode() : 0);
        result = 31 * result + (stopStatus != null ? stopStatus.hashCode() : 0);
        result = 31 * result + (holdOffTime != null ? holdOffTime.hashCode() : 0);
        result = 31 * result + eta;
        result = 31 * result + (booking != null ? booking.hashCode() : 0);
        result = 31 * result + (landingDate != null ? landingDate.hashCode() : 0);
        result = 31 * result + (airportMeetingType != null ? airportMeetingType.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type == null ? null : type.name());
        dest.writeString(this.postcode);
        // A null date is written as 0; the reader treats only values above 0 as a date, so null
        // comes back as null.
        dest.writeLong(this.scheduledLandingDate == null ? 0 : this.scheduledLandingDate.getTime());
        dest.writeLong(this.scheduledArrivalDate == null ? 0 : this.scheduledArrivalDate.getTime());
        dest.writeLong(this.airportPickupTime != null ? this.airportPickupTime.getTime() : 0);
        dest.writeString(this.flightNumber);
        dest.writeString(this.stopStatus != null ? this.stopStatus.name() : null);
        // writeSerializable keeps a null hold-off time distinct from 0.
        dest.writeSerializable(this.holdOffTime);
        dest.writeInt(this.eta);
        // Enums are written as their code or id, with 0 for null, and the reader maps the numbers
        // back through Utilities.lookupEnumBy.
        dest.writeInt(this.airportMeetingType == null ? 0 : this.airportMeetingType.code());
        dest.writeInt(this.flightStatus != null ? this.flightStatus.getId() : 0);
        dest.writeInt(this.flightDelay);
        dest.writeString(this.departureAirport);
        dest.writeString(this.meetingPlaceNotes);
    }

    public static final Parcelable.Creator<BookingStop> CREATOR = new Parcelable.Creator<BookingStop>() {
        @Override
        public BookingStop createFromParcel(Parcel source) {
            BookingStop stop = new BookingStop();
            // The Address part must be read first because writeToParcel writes it first; the reads
            // below then follow the write order field by field.
            stop.readFromParcel(source);
            stop.type = Utilities.lookupEnumByName(StopType.class, source.readString());
            stop.postcode = source.readString();
            long tmpScheduledLandingDate = source.readLong();
            stop.scheduledLandingDate = tmpScheduledLandingDate > 0 ? new Date(tmpScheduledLandingDate) : null;
            long tmpScheduledArrivalDate = source.readLong();
            stop.scheduledArrivalDate = tmpScheduledArrivalDate > 0 ? new Date(tmpScheduledArrivalDate) : null;
            long tmpAirportPickupTime = source.readLong();
            stop.airportPickupTime = tmpAirportPickupTime > 0 ? new Date(tmpAirportPickupTime) : null;
            stop.flightNumber = source.readString();
            stop.stopStatus = Utilities.lookupEnumByName(StopStatus.class, source.readString());
            stop.holdOffTime = (Integer) source.readSerializable();
            stop.eta = source.readInt();
            stop.airportMeetingType = Utilities.lookupEnumBy(AirportMeetingType.class, "code", source.readInt());
            stop.flightStatus = Utilities.lookupEnumBy(FlightStatus.class, "id", source.readInt());
            stop.flightDelay = source.readInt();
            stop.departureAirport = source.readString();
            stop.meetingPlaceNotes = source.readString();
            return stop;
        }

        @Override
        public BookingStop[] newArray(int size) {
            return new BookingStop[size];
        }
    };

    /**
     * Orders stops by their remote id alone.
     */
    @Override
    public int compareTo(@NonNull BookingStop another) {
        return getRemoteId().compareTo(another.getRemoteId());
    }


    public boolean isPickup() {
        return getType() == StopType.PICKUP;
    }

    /**
     * Compares class, the Address fields (via super.equals) and the stop fields, except type;
     * requiring the exact same class keeps subclasses from comparing equal to a BookingStop.
     */
    public boolean equalsWithoutType(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        BookingStop that = (BookingStop) o;
        if (holdOffTime != null ? !holdOffTime.equals(that.holdOffTime) : that.holdOffTime != null) {
            return false;
        }
        if (booking != null ? !booking.equals(that.booking) : that.booking != null) {
            return false;
        }
        if (flightNumber != null ? !flightNumber.equals(that.flightNumber) : that.flightNumber != null) {
            return false;
        }
        if (stopStatus != null ? !stopStatus.equals(that.stopStatus) : that.stopStatus != null) {
            return false;
        }
        if (landingDate != null ? !landingDate.equals(that.landingDate) : that.landingDate != null) {
            return false;
        }
        if (postcode != null ? !postcode.equals(that.postcode) : that.postcode != null) {
            return false;
        }
        if (scheduledLandingDate != null ? !scheduledLandingDate.equals(that.scheduledLandingDate) : that.scheduledLandingDate != null) {
            return false;
        }
        if (scheduledArrivalDate != null ? !scheduledArrivalDate.equals(that.scheduledArrivalDate) : that.scheduledArrivalDate != null) {
            return false;
        }
        if (airportPickupTime != null ? !airportPickupTime.equals(that.airportPickupTime) : that.airportPickupTime != null) {
            return false;
        }
        if (eta != that.eta) {
            return false;
        }
        if (airportMeetingType != null ? !airportMeetingType.equals(that.airportMeetingType) : that.airportMeetingType != null) {
            return false;
        }
        return true;
    }

    /**
     * Clears the flight-specific fields, including the scheduled arrival date; meeting type,
     * departure airport and delay are left untouched.
     */
    public void detachFlight() {
        setFlightNumber(null);
        setFlightStatus(null);
        setScheduledArrivalDate(null);
        setScheduledLandingDate(null);
        setHoldOffTime(null);
    }

    public enum StopType {
        PICKUP(0), DROP(1);

        public final int code;

        StopType(int code) {
            this.code = code;
        }

        /**
         * Turns a stored code back into the enum: 0 gives PICKUP, 1 gives DROP and any other code
         * gives null.
         */
        public static StopType lookup(int code) {
            switch (code) {
                case 0:
                    return PICKUP;
                case 1:
                    return DROP;
                default:
                    return null;
            }
        }
    }
}
