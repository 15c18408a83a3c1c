/*
 * Models one booking that is stored as a row of the bookings table through ORMLite, mapped to and
 * from JSON through Gson, and passed between Android components as a Parcelable. Raw fields hold
 * stops, passengers, references, pricing, driver and vehicle data. Derived views such as the
 * pickup, the drops, the via stops, the visible price and the booking date are computed from those
 * fields on each call, and the booking date and merged references are also cached. Dates are kept
 * as JSON-format strings and parsed through the default FormatUtilities when read. writeToParcel
 * and CREATOR must write and read the fields in exactly the same order.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.utils.ApplicationClock;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Stops are an ORMLite foreign collection that loads lazily, so the stop accessors go through
 * foreignCollectionToList. Several fields carry CustomJsonRule instead of, or as well as,
 * SerializedName.
 */
@SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
@DatabaseTable(tableName = "bookings", daoClass = BookingDao.class)
public class Booking extends AbstractStorableEntity implements Parcelable, EndpointDependentEntity {

    @DatabaseField(columnName = "lastUpdateTimestamp", dataType = DataType.LONG)
    @SerializedName("lastUpdateTimestamp")
    private long lastUpdateTimestamp;

    @DatabaseField(columnName = "journeyTime", dataType = DataType.STRING)
    @SerializedName("journeyTime")
    private String journeyTime;

    // Holds either the literal "ASAP" or a JSON-format date string. getBookingDate parses it
    // lazily and setBookingDate writes it back together with dateType, so the two should only
    // change as a pair.
    @DatabaseField(columnName = "date", dataType = DataType.STRING)
    @SerializedName("date")
    private String date;

    // Stored as the enum name. It is applied to the parsed BookingDate only for non-ASAP dates.
    @DatabaseField(columnName = "date_type", dataType = DataType.ENUM_STRING)
    @SerializedName("dateType")
    private BookingDate.Type dateType;

    // Has no SerializedName, so its JSON form is governed by the CustomJsonRule annotation.
    // isActive, isRateable and isDriverShown read it.
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_STRING)
    @CustomJsonRule
    private BookingStatus status;

    @DatabaseField(columnName = "additionalInstructions", dataType = DataType.STRING)
    @SerializedName("additionalInstructions")
    private String additionalInstructions;

    // ENUM_INTEGER stores the constant's ordinal in the database, so reordering PaymentType
    // changes the meaning of rows already saved. The parcel carries the name instead.
    @DatabaseField(columnName = "mop", dataType = DataType.ENUM_INTEGER)
    @CustomJsonRule(name = "mop")
    private PaymentType methodOfPayment;

    // Counts riders beyond the passengers list. getNotZeroPassengerCount adds the two together,
    // and updateAdditionalPassengers caps this value.
    @DatabaseField(columnName = "add_passengers", dataType = DataType.INTEGER)
    @SerializedName("additionalPassengers")
    private int additionalPassengers;

    // Has no DatabaseField, so it lives only in JSON, parcels and copies, never in the table.
    @CustomJsonRule(write = true)
    @SerializedName("idGeneratedByClient")
    private Long idGeneratedByClient;

    // Kept as a nullable Integer. writeToParcel uses writeSerializable so that null survives the
    // round trip.
    @DatabaseField(columnName = "gratuities_percent")
    @SerializedName("gratuitiesPercentage")
    private Integer gratuitiesPercent;

    @DatabaseField(columnName = "rating")
    @CustomJsonRule
    @SerializedName("jobRating")
    private int jobRating;

    // Kept as a Boolean object where null is treated as false by isActive and by writeToParcel.
    // After unparcelling it is never null.
    @DatabaseField(columnName = "needConfirmation", dataType = DataType.BOOLEAN_OBJ)
    @SerializedName("needConfirmation")
    private Boolean needConfirmation;

    // After a database load this is ORMLite's lazy collection, not an ArrayList. In that case
    // foreignCollectionToList hands out a copy, and list edits made through setPickup or addDrop
    // do not reach this field.
    @SerializedName("stops")
    @ForeignCollectionField(eager = false)
    private Collection<BookingStop> stops = new ArrayList<BookingStop>();

    // Saved as one serialized blob. In JSON it uses the key "rating", which is not the key used by
    // jobRating.
    @DatabaseField(columnName = "survey_result", dataType = DataType.SERIALIZABLE)
    @SerializedName("rating")
    private ResultSurveyRecord resultSurveyRecord;

    // The service's remote id as text. It has no column, and setServiceRecord keeps it in step
    // with serviceRecord.
    @SerializedName("service")
    private String service;

    // A foreign reference stored in the column named "service". Auto refresh means ORMLite loads
    // the referenced record when this booking is read.
    @DatabaseField(columnName = "service", foreign = true, foreignAutoRefresh = true)
    @SerializedName("serviceRecord")
    private BookingService serviceRecord;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("mappoint")
    private MapPoint mapPoint;

    // The whole list is stored as one serialized column. addPassenger keeps entries unique by id.
    @SerializedName("passengers")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Passenger> passengers = new ArrayList<Passenger>();

    // Raw references. getReferencesWithTypes merges them with referenceTypes, and both setters
    // clear that cache.
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("references")
    private ArrayList<Reference> references;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("referenceTypes")
    private ArrayList<ReferenceType> referenceTypes;

    @DatabaseField(columnName = "phone")
    @SerializedName("phone")
    private String phone;

    @DatabaseField(columnName = "mail")
    @SerializedName("email")
    private String email;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("creditCard")
    private CreditCard creditCard;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("driver")
    private Driver driver;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("vehicle")
    private Vehicle vehicle;

    // Transient cache built from date and dateType by getBookingDate. It is not written to the
    // database, Gson or the parcel, so it is rebuilt after those round trips.
    @CustomJsonRule
    private transient BookingDate bookingDate;

    // Starts at Price.ZERO. The priced flag records whether a price was explicitly set.
    @DatabaseField(columnName = "pricing_info", dataType = DataType.SERIALIZABLE)
    @SerializedName("pricingInfo")
    private Price price = Price.ZERO;

    // Set by setPrice and cleared by resetPrice. It is transient, but the parcel and the copy
    // constructor still carry it.
    @CustomJsonRule
    private transient boolean priced;

    @DatabaseField(columnName = "prepaid")
    @SerializedName("prepaid")
    @CustomJsonRule(read = true)
    private boolean prepaid;

    @DatabaseField(columnName = "unknown_destination")
    @SerializedName("destinationUnknown")
    private boolean unknownDestination;

    @DatabaseField(columnName = "directed")
    @SerializedName("directed")
    private boolean directed;

    // Read through getHoursForDirectedJob alongside the directed flag.
    @DatabaseField(columnName = "hoursForDirectedJob")
    @SerializedName("hoursForDirectedJob")
    private double hoursForDirectedJob;

    @SerializedName("trackingLink")
    @DatabaseField(columnName = "trackingLink")
    private String trackingLink;

    // Upper bound of the response time, paired with responseTimeLower. getResponseTimeRange
    // narrows both values to int.
    @SerializedName("responseTime")
    @DatabaseField(columnName = "response_time")
    private long responseTime = 0;

    @SerializedName("responseTimeLower")
    @DatabaseField(columnName = "response_time_lower")
    private long responseTimeLower = 0;

    // A JSON-format date string that getArrivalDate parses on every call.
    @SerializedName("arrivalDate")
    @DatabaseField(columnName = "arrivalDate")
    private String arrivalDate;

    // Stored in the database by ordinal and in the parcel by name. getVisiblePrice switches on it
    // to choose which price to show.
    @DatabaseField(columnName = "priceVisibleType", dataType = DataType.ENUM_INTEGER)
    @CustomJsonRule(name = "priceVisibilityMode")
    private PriceVisibleType priceVisibleType;

    @SerializedName("loyaltyCardAmount")
    @DatabaseField(columnName = "loyaltyCardAmount", dataType = DataType.DOUBLE)
    private double loyaltyCardAmount;

    // Transient flag carried through the copy constructor and the parcel, but not through the
    // database.
    @CustomJsonRule
    private transient boolean needCheckCapacityManagement;

    // Defaults to an empty list. The copy constructor and CREATOR also leave it as an empty list
    // when there are no extras.
    @SerializedName("extras")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "extras")
    private ArrayList<BookingExtraValue> bookingExtras = new ArrayList<BookingExtraValue>();

    // Combined with jobWorkflowType to choose the attached stop in getAttachedStop, and read by
    // getPickupLocation.
    @DatabaseField(columnName = "tripType")
    private AirportTripType tripType;

    // The value AIRPORT_FLIGHT_NUMBER makes isAirportTransfer return true.
    @DatabaseField (columnName = "jobWorkflowType")
    private JobWorkflowType jobWorkflowType;

    // Start of the pickup window as a JSON-format date string. getPickupFrom parses it, and
    // getPickupFromAsString returns it raw.
    @DatabaseField(columnName = "pickupFrom")
    private String pickupFrom;

    @DatabaseField(columnName = "pickupTo")
    private String pickupTo;

    // Has no DatabaseField and no SerializedName. It is only set through setLateAllowance and
    // carried by the parcel and the copy constructor.
    private long lateAllowance;

    // Not stored in the table. resetPrice clears it together with the price.
    @SerializedName("paypalRecord")
    private PaypalCredentials paypalCredentials;

    @DatabaseField(columnName = "showedRating")
    @CustomJsonRule
    private boolean showedRatingScreen;

    @SerializedName("editable")
    @DatabaseField(columnName = "editable")
    private boolean editable;

    @SerializedName("cancelable")
    @DatabaseField(columnName = "cancelable")
    private boolean cancelable;

    @DatabaseField(columnName = "receiptId")
    @CustomJsonRule
    private String receiptId;

    // May be null. hasPricingResult, getEstimatedPrice and getVisiblePrice check for that before
    // use.
    @DatabaseField(columnName = "pricing_result", dataType = DataType.SERIALIZABLE)
    private PricingResult pricingResult;

    // The value ACCEPTED makes isDriverShown return true whatever the status is.
    @DatabaseField(columnName = "echoStatus")
    @CustomJsonRule
    private EchoStatus echoStatus;

    // ORMLite needs a no-argument constructor to build rows. CREATOR also starts from this
    // constructor and then fills the fields from the parcel.
    public Booking() {

    }

    // Makes a deep copy of stops, passengers, references, reference types, extras, card, driver,
    // vehicle, map point, booking date and PayPal credentials. price, resultSurveyRecord and
    // pricingResult are shared by reference with the source. referencesWithTypes is not copied and
    // is rebuilt on demand.
    public Booking(Booking booking) {
        super(booking);

        lastUpdateTimestamp = booking.lastUpdateTimestamp;
        journeyTime = booking.journeyTime;
        date = booking.date;
        dateType = booking.dateType;
        status = booking.status;
        additionalInstructions = booking.additionalInstructions;
        methodOfPayment = booking.methodOfPayment;
        additionalPassengers = booking.additionalPassengers;
        idGeneratedByClient = booking.idGeneratedByClient;
        gratuitiesPercent = booking.gratuitiesPercent;
        jobRating = booking.jobRating;
        needConfirmation = booking.needConfirmation;

        // Copies into a fresh ArrayList, so the copy's stops are a plain list even when the source
        // held ORMLite's lazy collection.
        if (booking.stops != null) {
            stops = new ArrayList<BookingStop>(booking.stops.size());
            for (BookingStop stop : booking.stops) {
                stops.add(new BookingStop(stop));
            }
        }

        resultSurveyRecord = booking.resultSurveyRecord;

        service = booking.service;
        // When the source has no service id string, it is derived from the record's remote id. For
        // example, remote id 42 gives "42".
        serviceRecord = new BookingService(booking.serviceRecord);

        if (service == null) {
            service = serviceRecord.getRemoteId() + "";
        }

        if (booking.passengers != null) {
            passengers = new ArrayList<Passenger>(booking.passengers.size());
            for (Passenger passenger : booking.passengers) {
                passengers.add(new Passenger(passenger));
            }
        }

        // Price is shared rather than copied, so both bookings point at the same Price instance.
        price = booking.price;

        mapPoint = booking.mapPoint != null ? new MapPoint(booking.mapPoint) : null;

        if (booking.references != null) {
            references = new ArrayList<Reference>(booking.references.size());
            for (Reference reference : booking.references) {
                references.add(new Reference(reference));
            }
        }

        if (booking.referenceTypes != null) {
            referenceTypes = new ArrayList<ReferenceType>(booking.referenceTypes.size());
            for (ReferenceType referenceType : booking.referenceTypes) {
                referenceTypes.add(new ReferenceType(referenceType));
            }
        }

        phone = booking.phone;
        email = booking.email;

        creditCard = booking.creditCard == null ? null : new CreditCard(booking.creditCard);
        driver = booking.driver == null ? null : new Driver(booking.driver);
        vehicle = booking.vehicle == null ? null : new Vehicle(booking.vehicle);
        bookingDate = booking.bookingDate == null ? null : new BookingDate(booking.bookingDate);

        priced = booking.priced;

        prepaid = booking.prepaid;

        trackingLink = booking.trackingLink;

        arrivalDate = booking.arrivalDate;

        priceVisibleType = booking.priceVisibleType;

        loyaltyCardAmount = booking.loyaltyCardAmount;

        needCheckCapacityManagement = booking.needCheckCapacityManagement;

        directed = booking.directed;
        unknownDestination = booking.unknownDestination;
        hoursForDirectedJob = booking.hoursForDirectedJob;
        responseTime = booking.responseTime;
        responseTimeLower = booking.responseTimeLower;
        pickupFrom = booking.pickupFrom;
        pickupTo = booking.pickupTo;
        echoStatus = booking.echoStatus;

        tripType = booking.tripType;
        jobWorkflowType = booking.jobWorkflowType;
        lateAllowance = booking.lateAllowance;

        paypalCredentials = (booking.paypalCredentials != null)
                ? new PaypalCredentials(booking.paypalCredentials) : null;

        // Only a non-empty source list is copied. Otherwise the copy keeps the empty list from the
        // field initializer, even when the source list is null.
        if (CollectionUtils.isNotEmpty(booking.bookingExtras)) {
            bookingExtras = new ArrayList<BookingExtraValue>(booking.bookingExtras.size());
            for (BookingExtraValue extra : booking.bookingExtras) {
                bookingExtras.add(new BookingExtraValue(extra));
            }
        }
        showedRatingScreen = booking.showedRatingScreen;

        editable = booking.editable;
        cancelable = booking.cancelable;
        receiptId = booking.receiptId;
        pricingResult = booking.pricingResult;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public long getResponseTimeLower() {
        return responseTimeLower;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public void setIdGeneratedByClient(Long idGeneratedByClient) {
        this.idGeneratedByClient = idGeneratedByClient;
    }

    public void removePassengers() {
        passengers.clear();
    }

    // Replaces the entry whose id equals the new passenger's id, in the same position. Otherwise
    // the passenger is inserted at the front. For example, with [A(1), B(2)], adding C(3) gives
    // [C, A, B], while adding B'(2) gives [A, B'].
    public void addPassenger(Passenger passenger) {
        int passengerIdx = -1;
        for (int i = 0; i < passengers.size(); i++) {
            if (Utilities.safeEquals(passengers.get(i).getId(), passenger.getId())) {
                passengerIdx = i;
                break;
            }
        }

        if (passengerIdx != -1) {
            passengers.set(passengerIdx, passenger);
        } else {
            passengers.add(0, passenger);
        }
    }

    public BookingStatus getStatus() {
        return status;
    }

    public void setStatus(BookingStatus status) {
        this.status = status;
    }

    public String getAdditionalInstructions() {
        return additionalInstructions;
    }

    public void setAdditionalInstructions(String additionalInstructions) {
        this.additionalInstructions = additionalInstructions;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public PaymentType getMethodOfPayment() {
        return methodOfPayment;
    }

    public void setMethodOfPayment(PaymentType methodOfPayment) {
        this.methodOfPayment = methodOfPayment;
    }

    public List<Passenger> getPassengers() {
        return passengers;
    }

    // Returns null for an empty list, which is the position addPassenger fills with each new
    // passenger.
    public Passenger getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    // Returns the field itself when it is an ArrayList and a snapshot copy otherwise.
    public List<BookingStop> getStops() {
        return foreignCollectionToList(stops);
    }

    public void setStops(List<BookingStop> bookingStops) {
        stops = bookingStops;
    }

    // Never returns 0, so it is usable as a divisor or a seat count. For example, 0 additional and
    // 0 listed gives 1, and 2 additional and 1 listed gives 3.
    public int getNotZeroPassengerCount() {
        int count = additionalPassengers + passengers.size();
        return count == 0 ? 1 : count;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAdditionalPassengers() {
        return additionalPassengers;
    }

    public void setAdditionalPassengers(int additionalPassengers) {
        this.additionalPassengers = additionalPassengers;
    }

    public BookingService getServiceRecord() {
        return serviceRecord;
    }

    // Returns an empty string rather than null when there is no service record.
    public String getServiceName() {
        return serviceRecord != null ? serviceRecord.getFilteredServiceName() : "";
    }

    public String getServiceDescription() {
        return serviceRecord != null ? serviceRecord.getDescription() : "";
    }

    // Keeps the string id and the record together. Remote id 7 gives "7", and null clears both
    // fields.
    public void setServiceRecord(BookingService bookingService) {
        service = bookingService != null ? String.valueOf(bookingService.getRemoteId()) : null;
        serviceRecord = bookingService;
    }

    // Builds the date on first use and caches it. "ASAP" yields a default BookingDate and ignores
    // dateType. Any other string is parsed and given dateType. Later direct changes to date are
    // not seen until setBookingDate resets the cache.
    public BookingDate getBookingDate() {
        if (bookingDate == null) {
            if ("ASAP".equals(date)) {
                bookingDate = new BookingDate();
            } else {
                bookingDate = new BookingDate(FormatUtilitiesFactory.getDefaultInstance().
                        getFormatUtilities().parseDateFromJson(date));
                bookingDate.setType(dateType);
            }
        }

        return bookingDate;
    }

    // Writes the JSON string, the type and the cache in one step, so getBookingDate returns
    // exactly the object passed here. null clears all three.
    public void setBookingDate(BookingDate bookingDate) {
        if (bookingDate == null) {
            date = null;
            dateType = null;
            this.bookingDate = null;
        } else {
            date = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().
                    formatBookingDateForJson(bookingDate);
            dateType = bookingDate.getType();
            this.bookingDate = bookingDate;
        }
    }

    // Returns the first stop typed PICKUP, or null when there is none.
    public BookingStop getPickupStop() {
        return CollectionUtils.find(getStops(), bookingStop -> bookingStop.getType() == BookingStop.StopType.PICKUP);

    }

    // Walks the stops in order and returns the first one not completed. It returns null when all
    // are completed or the list is empty.
    public BookingStop getNextStop() {
        BookingStop stopToReturn = null;

        for (BookingStop stop : getStops()) {
            if (!stop.isCompleted()) {
                stopToReturn = stop;
                break;
            }
        }

        return stopToReturn;
    }

    // Prefers the pickup stop and otherwise falls back to the first stop in the list.
    public BookingStop getFirstStopForBookingList() {
        List<BookingStop> stopsList = foreignCollectionToList(stops);
        for (BookingStop stop : stopsList) {
            if (stop.getType() == BookingStop.StopType.PICKUP) {
                return stop;
            }
        }

        return stopsList.get(0);
    }

    // Forces the stop to type PICKUP. When a pickup already exists, the new stop takes over its
    // remote id and overwrites index 0, so the pickup is expected to sit first, which is also what
    // getDrops checks. Otherwise the new stop is inserted at index 0.
    public void setPickup(BookingStop bookingStop) {
        bookingStop.setType(BookingStop.StopType.PICKUP);
        List<BookingStop> stopsList = foreignCollectionToList(stops);
        BookingStop pickup = getPickupStop();
        if (pickup != null) {
            bookingStop.setRemoteId(pickup.getRemoteId());

            stopsList.set(0, bookingStop);
        } else {
            stopsList.add(0, bookingStop);
        }
    }

    // A drop whose remote id matches an existing stop replaces it in place. A drop with a null
    // remote id, or with no match, is appended at the end.
    public void addDrop(BookingStop drop) {
        List<BookingStop> stopsList = foreignCollectionToList(stops);

        int dropIdx = -1;
        for (int i = 0; i < stopsList.size(); i++) {
            if (drop.getRemoteId() != null
                    && Utilities.safeEquals(stopsList.get(i).getRemoteId(), drop.getRemoteId())) {
                dropIdx = i;
                break;
            }
        }

        if (dropIdx != -1) {
            stopsList.set(dropIdx, drop);
        } else {
            stopsList.add(drop);
        }
    }

    public void removeStops() {
        stops.clear();
    }

    // For airport departure transfers this returns the last drop, and in every other case it
    // returns the pickup stop.
    public BookingStop getAttachedStop() {
        return (isAirportTransfer() && getTripType() == AirportTripType.DEPARTURE ? getLastDrop() : getPickupStop());
    }

    // Returns the final drop, or null when there are no drops.
    public BookingStop getLastDrop() {
        List<BookingStop> bookingStopList = getDrops();
        return !bookingStopList.isEmpty() ? bookingStopList.get(bookingStopList.size() - 1) : null;
    }

    // Returns every stop after a leading pickup as a view backed by the stop list. For example,
    // [P, A, B] gives [A, B], and [A, B] stays [A, B]. With no stops it returns an immutable empty
    // list.
    public List<BookingStop> getDrops() {
        if (stops.size() > 0) {
            List<BookingStop> bookingStopList = foreignCollectionToList(stops);
            return bookingStopList.subList((bookingStopList.get(0).getType() == BookingStop.StopType.PICKUP) ? 1 : 0, stops.size());
        } else {
            return Collections.emptyList();
        }
    }

    // Returns the first stop explicitly typed DROP. This can differ from getLastDrop when several
    // drops exist.
    public BookingStop getDrop() {
        return CollectionUtils.find(getStops(), bookingStop -> bookingStop.getType() == BookingStop.StopType.DROP);
    }

    // Returns all drops except the last one. For example, drops [A, B, C] give via stops [A, B]. A
    // single drop gives an empty list.
    public List<BookingStop> getViaStops() {
        List<BookingStop> dropStops = getDrops();
        if (dropStops.size() > 1) {
            return dropStops.subList(0, dropStops.size() - 1);
        }
        return Collections.emptyList();
    }

    public Price getPrice() {
        return price;
    }

    // Marks the booking as priced even when the given price is Price.ZERO.
    public void setPrice(Price price) {
        priced = true;
        this.price = price;
    }

    // A booking counts as confirmed once it has a remote id.
    public boolean isConfirmed() {
        return getRemoteId() != null;
    }

    public boolean isPriced() {
        return priced;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    // Returns the same instance when it is already an ArrayList, so edits reach the field.
    // Otherwise it returns a new ArrayList copy.
    private <T> List<T> foreignCollectionToList(Collection<T> foreignCollection) {
        return (List<T>)
                (!(foreignCollection instanceof ArrayList) ? new ArrayList<T>(foreignCollection) : foreignCollection);
    }

    public boolean isDirectedJob() {
        return directed;
    }

    public double getHoursForDirectedJob() {
        return hoursForDirectedJob;
    }

    public boolean isUnknownDestinationJob() {
        return unknownDestination;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    // The write order here must match CREATOR field for field, after the superclass state. Enums
    // are written by name, so reordering constants does not break parcels. Nullable lists are
    // preceded by a marker int, 1 when present and -1 when absent.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        // Written as a string so that a null id can be represented. CREATOR parses it back with
        // Long.parseLong.
        parcel.writeString(idGeneratedByClient == null ? null : String.valueOf(idGeneratedByClient));
        parcel.writeLong(lastUpdateTimestamp);
        parcel.writeString(journeyTime);
        parcel.writeString(date);
        parcel.writeString(dateType == null ? null : dateType.name());
        parcel.writeString(status == null ? null : status.name());
        parcel.writeString(additionalInstructions);
        parcel.writeString(methodOfPayment == null ? null : methodOfPayment.name());
        parcel.writeInt(additionalPassengers);

        parcel.writeTypedList(foreignCollectionToList(stops));

        parcel.writeString(service);
        parcel.writeParcelable(serviceRecord, flags);
        parcel.writeTypedList(passengers);
        parcel.writeParcelable(price, flags);
        parcel.writeString(email);
        parcel.writeString(phone);
        parcel.writeParcelable(creditCard, flags);
        parcel.writeParcelable(driver, flags);
        parcel.writeParcelable(vehicle, flags);
        // writeSerializable is used so that a null Integer round-trips as null.
        parcel.writeSerializable(gratuitiesPercent);
        parcel.writeInt(jobRating);

        parcel.writeSerializable(resultSurveyRecord);

        // This marker tells CREATOR whether a list follows, so a null list is read back as null
        // instead of an empty list.
        if (references == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeTypedList(references);
        }

        if (referenceTypes == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeTypedList(referenceTypes);
        }

        parcel.writeInt(directed ? 1 : 0);
        parcel.writeInt(unknownDestination ? 1 : 0);
        parcel.writeInt(prepaid ? 1 : 0);
        // A null needConfirmation is written as 0 and comes back as false.
        parcel.writeInt(needConfirmation != null && needConfirmation ? 1 : 0);
        parcel.writeParcelable(paypalCredentials, flags);
        parcel.writeInt(priced ? 1 : 0);
        parcel.writeInt(needCheckCapacityManagement ? 1 : 0);

        // A null list and an empty list are both written as -1.
        if (CollectionUtils.isNotEmpty(bookingExtras)) {
            parcel.writeInt(1);
            parcel.writeTypedList(bookingExtras);
        } else {
            parcel.writeInt(-1);
        }

        parcel.writeParcelable(mapPoint, flags);
        parcel.writeString(trackingLink);
        parcel.writeString(arrivalDate);

        parcel.writeString(priceVisibleType == null ? null : priceVisibleType.name());
        parcel.writeInt(showedRatingScreen ? 1 : 0);
        parcel.writeInt(editable ? 1 : 0);
        parcel.writeInt(cancelable ? 1 : 0);
        parcel.writeString(tripType == null ? null : tripType.name());
        parcel.writeString(jobWorkflowType == null ? null : jobWorkflowType.name());
        parcel.writeString(pickupFrom);
        parcel.writeString(pickupTo);
        parcel.writeLong(lateAllowance);
        parcel.writeDouble(loyaltyCardAmount);
        parcel.writeString(receiptId);
        parcel.writeParcelable(pricingResult, flags);
        parcel.writeString(echoStatus != null ? echoStatus.name() : null);
    }

    // Returns the booking to its unpriced state. PayPal credentials are dropped along with the
    // price.
    public void resetPrice() {
        priced = false;
        price = Price.ZERO;
        paypalCredentials = null;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    // Returns milliseconds from the application clock's now until the booking date. A booking time
    // of 0 or less yields 0. For example, a booking at 10:30 read at 10:00 gives 1,800,000, and a
    // time already passed gives a negative value.
    public long getTimeToPickup() {
        long time = getBookingDate().getTimeInMillis();
        return time > 0 ? time - ApplicationClock.getInstance().getTime() : 0;
    }

    // Returns a copy, so callers cannot change the stored list. null stays null.
    public List<Reference> getReferences() {
        return references == null ? null : new ArrayList<Reference>(references);
    }

    // Stores a copy and clears the merged cache so that getReferencesWithTypes rebuilds it.
    public void setReferences(List<Reference> references) {
        this.references = references == null ? null : new ArrayList<Reference>(references);
        referencesWithTypes = null;
    }

    // Clears the merged cache for the same reason setReferences does.
    public void setReferenceTypes(List<ReferenceType> referenceTypes) {
        this.referenceTypes = referenceTypes == null ? null : new ArrayList<>(referenceTypes);
        referencesWithTypes = null;
    }

    public Integer getGratuitiesPercent() {
        return gratuitiesPercent;
    }

    public void setGratuitiesPercent(Integer gratuitiesPercent) {
        this.gratuitiesPercent = gratuitiesPercent;
    }

    public int getJobRating() {
        return jobRating;
    }

    public void setJobRating(int jobRating) {
        this.jobRating = jobRating;
    }

    public Boolean getNeedConfirmation() {
        return needConfirmation;
    }

    public void setNeedConfirmation(Boolean needConfirmation) {
        this.needConfirmation = needConfirmation;
    }

    public PaypalCredentials getPaypalCredentials() {
        return paypalCredentials;
    }

    public void setPaypalCredentials(PaypalCredentials paypalCredentials) {
        this.paypalCredentials = paypalCredentials;
    }

    public boolean isNeedCheckCapacityManagement() {
        return needCheckCapacityManagement;
    }

    public void setNeedCheckCapacityManagement(boolean needCheckCapacityManagement) {
        this.needCheckCapacityManagement = needCheckCapacityManagement;
    }

    // The photo belongs to the driver. This returns null when there is no driver.
    public byte[] getPhoto() {
        if (driver != null) {
            return driver.getPhoto();
        }
        return null;
    }

    // Does nothing when there is no driver, so the photo is lost in that case.
    public void setPhoto(byte[] photo) {
        if (driver != null) {
            driver.setPhoto(photo);
        }
    }

    public ResultSurveyRecord getResultSurveyRecord() {
        return resultSurveyRecord;
    }

    public void setResultSurveyRecord(ResultSurveyRecord resultSurveyRecord) {
        this.resultSurveyRecord = resultSurveyRecord;
    }

    // Returns null when no survey record exists. hasRatingAnswers treats that the same as an empty
    // list.
    public List<QuestionSurveyRecord> getRatingAnswers() {
        return getResultSurveyRecord() != null ? getResultSurveyRecord().getQuestions() : null;
    }

    public boolean hasRatingAnswers() {
        return CollectionUtils.isNotEmpty(getRatingAnswers());
    }

    public boolean isRateable() {
        return BookingStatus.isRateable(getStatus());
    }

    public String getRatingComment() {
        return getResultSurveyRecord() != null ? getResultSurveyRecord().getComment() : null;
    }

    public List<BookingExtraValue> getBookingExtras() {
        return bookingExtras;
    }

    // Stores a copy of the given list rather than the caller's own list.
    public void setBookingExtras(List<BookingExtraValue> bookingExtras) {
        this.bookingExtras = new ArrayList<BookingExtraValue>(bookingExtras);
    }

    public String getDriverName(boolean fullDriverName) {
        if (getDriver() != null) {
            return fullDriverName ? getDriver().getFullName() : getDriver().getFirstName();
        } else {
            return "";
        }
    }

    public String getDriverPhone() {
        if (getDriver() != null) {
            return getDriver().getPhone();
        } else {
            return "";
        }
    }

    // Prefers a non-blank description, then make and model. It gives an empty string when neither
    // is available or there is no vehicle.
    public String getBookingDetailsVehicleDescription() {
        if (getVehicle() != null) {
            if (StringUtils.isNotBlank(getVehicle().getDescription())) {
                return getVehicle().getDescription();
            }
            return StringUtils.defaultString(getVehicle().getMakeAndModel());
        } else {
            return "";
        }
    }

    public String getVehicleRegNumber() {
        return getVehicle() != null ? StringUtils.defaultString(getVehicle().getRegNumber()) : "";
    }

    // Joins make and model with the registration number. For example, "Sedan X" and "AB12" give
    // "Sedan X, AB12". Without a make and model it returns just the registration or an empty
    // string.
    public String getVehicleDescription() {
        if (getVehicle() != null) {
            StringBuilder sb = new StringBuilder();
            if (getVehicle().getMakeAndModel() != null) {
                sb.append(getVehicle().getMakeAndModel());
                if (getVehicle().getRegNumber() != null) {
                    sb.append(", ");
                    sb.append(getVehicle().getRegNumber());
                }
                return sb.toString();
            } else {
                return StringUtils.defaultString(getVehicle().getRegNumber());
            }
        } else {
            return "";
        }
    }

    // Returns 0 when the pricing result has no total price.
    public double getTotalPrice() {
        return pricingResult.getTotalPrice() != null ? pricingResult.getTotalPrice() : 0;
    }

    // With no pricing result the answer is 0. DO_NOT_SHOW gives 0, SHOW_NET_ONLY gives the net
    // price, and SHOW_TOTAL_ONLY gives the total price, each falling back to 0 when missing. Any
    // other mode returns the total price.
    public double getVisiblePrice() {
        if (pricingResult == null) {
            return 0;
        }

        switch (priceVisibleType) {
            case DO_NOT_SHOW:
                return 0;
            case SHOW_NET_ONLY:
                return pricingResult.getNetPrice() != null ? pricingResult.getNetPrice() : 0;
            case SHOW_TOTAL_ONLY:
                return pricingResult.getTotalPrice() != null ? pricingResult.getTotalPrice() : 0;
            default:
                return pricingResult.getTotalPrice();
        }
    }

    public boolean isHideDriverInfo() {
        return getServiceRecord() != null && getServiceRecord().isHideDriverInfo();
    }

    public boolean driverIsNotEmpty() {
        return getDriver() != null && !getDriver().isEmpty();
    }

    // Throws IllegalStateException when there are no answers, so call hasRatingAnswers first.
    // Ratings of 0 are skipped as unanswered. For example, ratings 5, 0 and 4 give 9 / 2 = 4.5,
    // and all zeros give 0.
    public float getAverageRating() {
        if (!hasRatingAnswers()) {
            throw new IllegalStateException();
        }

        int answersTotal = 0;
        int answersCount = 0;
        for (QuestionSurveyRecord answer : getRatingAnswers()) {
            if (answer.getRating() != 0) {
                answersTotal += answer.getRating();
                answersCount++;
            }
        }

        if (answersCount == 0) {
            return 0;
        }

        return (float) answersTotal / answersCount;
    }

    public boolean isDriverEmpty() {
        return getDriver() == null || getDriver().isEmpty();
    }

    public boolean isVehicleEmpty() {
        return getVehicle() == null || getVehicle().isEmpty();
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    // Parses arrivalDate again on every call, and getStatusString uses the result.
    public Date getArrivalDate() {
        return FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().parseDateFromJson(arrivalDate);
    }

    // Takes the hold-off time from the stop chosen by getAttachedStop. It returns 0 when there is
    // no such stop or the stop has no value.
    public int getHoldOffTime() {
        BookingStop attachedStop = getAttachedStop();
        if (attachedStop == null) {
            return 0;
        }
        return attachedStop.getHoldOffTime() != null ? attachedStop.getHoldOffTime() : 0;
    }

    // Only the pickup stop carries flight data here, and this does nothing when there is no
    // pickup.
    public void detachFlight() {
        BookingStop stop = getPickupStop();
        if (stop != null) {
            stop.detachFlight();
        }
    }

    // Needs a pickup stop that is an airport and has a non-empty flight number.
    public boolean isAttachedToFlight() {
        BookingStop pickupStop = getPickupStop();
        return pickupStop != null && pickupStop.isAirport() && StringUtils.isNotEmpty(pickupStop.getFlightNumber());
    }

    // Expects a service record to be set.
    public Long getServiceId() {
        return getServiceRecord().getRemoteId();
    }

    public boolean isAsap() {
        return getBookingDate().isAsap();
    }

    public String getJobDate() {
        return getBookingDate().getJobDate();
    }

    public boolean isCash() {
        return getMethodOfPayment() == PaymentType.CASH;
    }

    // For ARRIVED this appends the arrival time using the _at_ resource format. Every other status
    // uses the plain formatted status.
    public String getStatusString() {
        FormatUtilities formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();

        return BookingStatus.ARRIVED == getStatus() ?
                FormatUtilities.getString(R.string._at_, formatUtilities.formatBookingStatus(getStatus()), formatUtilities.formatTimeOnly(getArrivalDate()))
                        : formatUtilities.formatBookingStatus(getStatus());
    }

    public void setPriceVisibleType(PriceVisibleType priceVisibleType) {
        this.priceVisibleType = priceVisibleType;
    }

    public PriceVisibleType getPriceVisibleType() {
        return priceVisibleType;
    }

    public double getLoyaltyCardAmount() {
        return loyaltyCardAmount;
    }

    public void setLoyaltyCardAmount(Double loyaltyCardAmount) {
        this.loyaltyCardAmount = loyaltyCardAmount;
    }

    // A booking is active when its status counts as active, or when it explicitly needs
    // confirmation. A null needConfirmation does not count.
    public boolean isActive() {
        return BookingBusinessLogic.isActive(getStatus()) || Boolean.TRUE.equals(getNeedConfirmation());
    }

    // Writes the ETA onto the pickup stop and expects a pickup stop to exist.
    public void setEta(int eta) {
        getPickupStop().setEta(eta);
    }

    // Caps the extra riders at the service's maxSeats minus one. For example, with maxSeats 4, an
    // extra count of 5 becomes 3 and a count of 2 stays 2. It expects a service record to be set.
    public void updateAdditionalPassengers() {
        additionalPassengers = Math.min(additionalPassengers, serviceRecord.getMaxSeats() - 1);
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public boolean isShowedRatingScreen() {
        return showedRatingScreen;
    }

    public void setShowedRatingScreen(boolean showedRatingScreen) {
        this.showedRatingScreen = showedRatingScreen;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    // Returns the attached stop's meeting place notes only for ARRIVAL trips, and null otherwise.
    public String getPickupLocation() {
        return getTripType() == AirportTripType.ARRIVAL && getAttachedStop() != null ?
                getAttachedStop().getMeetingPlaceNotes() : null;
    }

    /**
     * @return type of trip
     */
    public AirportTripType getTripType() {
        return tripType;
    }

    public void setTripType(AirportTripType tripType) {
        this.tripType = tripType;
    }

    /**
     * @return date, from that time the client should be picked up
     */
    public Date getPickupFrom() {
        return FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().parseDateFromJson(pickupFrom);
    }

    public void setPickupFrom(String pickupFrom) {
        this.pickupFrom = pickupFrom;
    }

    // Parses the JSON-format end of the pickup window on each call.
    public Date getPickupTo() {
        return FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().parseDateFromJson(pickupTo);
    }

    public String getPickupToAsString() {
        return pickupTo;
    }

    public String getPickupFromAsString() {
        return pickupFrom;
    }

    public void setPickupTo(String pickupTo) {
        this.pickupTo = pickupTo;
    }

    public JobWorkflowType getJobWorkflowType() {
        return jobWorkflowType;
    }

    public void setJobWorkflowType(JobWorkflowType jobWorkflowType) {
        this.jobWorkflowType = jobWorkflowType;
    }

    public void setLateAllowance(long lateAllowance) {
        this.lateAllowance = lateAllowance;
    }

    public boolean isAirportTransfer() {
        return jobWorkflowType == JobWorkflowType.AIRPORT_FLIGHT_NUMBER;
    }

    // Narrows both long values to int, passing the upper bound first and the lower bound second.
    public ResponseTimeRange getResponseTimeRange() {
        return new ResponseTimeRange((int) responseTime, (int) responseTimeLower);
    }

    // Prefers the metered price estimate and falls back to the total price. It expects
    // pricingResult to be set.
    public double getPriceForPayment() {
        return pricingResult.getMeteredPriceEstimate() != null ? pricingResult.getMeteredPriceEstimate() :
                pricingResult.getTotalPrice();
    }

    public Double getEstimatedPrice() {
        return pricingResult != null ? pricingResult.getMeteredPriceEstimate() : null;
    }

    // An estimate of 0 counts as no estimate.
    public boolean hasEstimatedPrice() {
        return pricingResult != null && getEstimatedPrice() != null && getEstimatedPrice() != 0;
    }

    // Writes into the existing pricing result, so pricingResult must be set first.
    public void setTotalPrice(Double totalPrice) {
        pricingResult.setTotalPrice(totalPrice);
    }

    public void setEstimatedPrice(Double estimatedPrice) {
        pricingResult.setMeteredPriceEstimate(estimatedPrice);
    }

    public PricingResult getPricingResult() {
        return pricingResult;
    }

    public void setPricingResult(PricingResult pricingResult) {
        this.pricingResult = pricingResult;
    }

    // Requires a pricing result that is present and reports itself as not empty.
    public boolean hasPricingResult() {
        return pricingResult != null && !pricingResult.isEmpty();
    }

    public EchoStatus getEchoStatus() {
        return echoStatus;
    }

    public void setEchoStatus(EchoStatus echoStatus) {
        this.echoStatus = echoStatus;
    }

    // The driver is shown when the status allows it, or when the echo status is ACCEPTED.
    public boolean isDriverShown() {
        return BookingStatus.isDriverShown(status) || EchoStatus.ACCEPTED.equals(echoStatus);
    }

    // Rebuilds a booking by reading in writeToParcel's exact order. The superclass state comes
    // first through readFromParcel, and enum names are resolved through
    // Utilities.lookupEnumByName.
    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel parcel) {
            Booking booking = new Booking();
            booking.readFromParcel(parcel);
            String idGeneratedByClient = parcel.readString();
            booking.idGeneratedByClient = idGeneratedByClient == null
                    ? null : Long.parseLong(idGeneratedByClient);
            booking.lastUpdateTimestamp = parcel.readLong();
            booking.journeyTime = parcel.readString();
            booking.date = parcel.readString();
            booking.dateType = Utilities.lookupEnumByName(BookingDate.Type.class, parcel.readString());
            booking.status = Utilities.lookupEnumByName(BookingStatus.class, parcel.readString());
            booking.additionalInstructions = parcel.readString();
            booking.methodOfPayment = Utilities.lookupEnumByName(PaymentType.class, parcel.readString());
            booking.additionalPassengers = parcel.readInt();

            // The cast holds because a new Booking's stops is the ArrayList from the field
            // initializer.
            parcel.readTypedList((List<BookingStop>) booking.stops, BookingStop.CREATOR);

            booking.service = parcel.readString();
            booking.serviceRecord = parcel.readParcelable(BookingService.class.getClassLoader());
            parcel.readTypedList(booking.passengers, Passenger.CREATOR);

            booking.price = parcel.readParcelable(Price.class.getClassLoader());
            booking.email = parcel.readString();
            booking.phone = parcel.readString();
            booking.creditCard = parcel.readParcelable(CreditCard.class.getClassLoader());
            booking.driver = parcel.readParcelable(Driver.class.getClassLoader());
            booking.vehicle = parcel.readParcelable(Vehicle.class.getClassLoader());
            booking.gratuitiesPercent = (Integer) parcel.readSerializable();
            booking.jobRating = parcel.readInt();

            booking.resultSurveyRecord = (ResultSurveyRecord)parcel.readSerializable();

            // A positive marker means writeToParcel wrote a list. Otherwise the field stays null.
            if (parcel.readInt() > 0) {
                booking.references = new ArrayList<>();
                parcel.readTypedList(booking.references, Reference.CREATOR);
            }

            if (parcel.readInt() > 0) {
                booking.referenceTypes = new ArrayList<>();
                parcel.readTypedList(booking.referenceTypes, ReferenceType.CREATOR);
            }

            booking.directed = parcel.readInt() == 1;
            booking.unknownDestination = parcel.readInt() == 1;
            booking.prepaid = parcel.readInt() == 1;
            // Always restored as a non-null Boolean, false when the writer had null.
            booking.needConfirmation = parcel.readInt() == 1;
            booking.paypalCredentials = parcel.readParcelable(PaypalCredentials.class.getClassLoader());
            booking.priced = parcel.readInt() == 1;
            booking.needCheckCapacityManagement = parcel.readInt() == 1;
            // Starts from an empty list so that a -1 marker still leaves bookingExtras non-null.
            booking.bookingExtras = new ArrayList<>();

            if (parcel.readInt() > 0) {
                parcel.readTypedList(booking.bookingExtras, BookingExtraValue.CREATOR);
            }

            booking.mapPoint = parcel.readParcelable(MapPoint.class.getClassLoader());
            booking.trackingLink = parcel.readString();
            booking.arrivalDate = parcel.readString();

            booking.priceVisibleType = Utilities.lookupEnumByName(PriceVisibleType.class, parcel.readString());
            booking.showedRatingScreen = parcel.readInt() == 1;
            booking.editable = parcel.readInt() == 1;
            booking.cancelable = parcel.readInt() == 1;
            booking.tripType = Utilities.lookupEnumByName(AirportTripType.class, parcel.readString());
            booking.jobWorkflowType = Utilities.lookupEnumByName(JobWorkflowType.class, parcel.readString());
            booking.pickupFrom = parcel.readString();
            booking.pickupTo = parcel.readString();
            booking.lateAllowance = parcel.readLong();
            booking.loyaltyCardAmount = parcel.readDouble();
            booking.receiptId = parcel.readString();
            booking.pricingResult = parcel.readParcelable(PricingResult.class.getClassLoader());
            booking.echoStatus = Utilities.lookupEnumByName(EchoStatus.class, parcel.readString());

            return booking;
        }

        @Override
        public Booking[] newArray(int i) {
            return new Booking[i];
        }
    };

    // Cache of references merged with their types. It is not parceled and not copied, and
    // setReferences and setReferenceTypes reset it to null.
    @CustomJsonRule
    private ArrayList<Reference> referencesWithTypes;

    /**
     * Merges references and references types.
     * @return merged references list.
     */
    public synchronized List<Reference> getReferencesWithTypes() {
        // Built once through BookingBusinessLogic.mergeReferences and then reused until a setter
        // clears it. The method is synchronized so that concurrent callers do not both build it.
        if (referencesWithTypes == null) {
            referencesWithTypes =
                    BookingBusinessLogic
                            .mergeReferences(references, referenceTypes);
        }

        return referencesWithTypes;
    }

    // Keeps only merged references with a non-empty value. It returns a new LinkedList, which is
    // empty when there are no references.
    public List<Reference> getFilledReferences() {
        List<Reference> filledReferences = new LinkedList<>();
        if (CollectionUtils.isNotEmpty(getReferencesWithTypes())) {
            for (Reference reference : getReferencesWithTypes()) {
                if (StringUtils.isNotEmpty(reference.getValue())) {
                    filledReferences.add(reference);
                }
            }
        }
        return filledReferences;
    }
}
