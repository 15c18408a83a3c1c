/*
 * Builds, copies and validates taxi bookings as static helpers with no instance state. New
 * bookings come from createNewBooking. Edit, repeat, return and pricing copies all start from
 * makeBookingCopyForEdit and then reset more fields. Stops get temporary negative ids from
 * generateStopId whenever they are added or renumbered. Payment defaults go through
 * checkPaymentTypeAvailability, which reads the current login profile and the properties provider.
 * The validators collect error codes in a lazily created builder and throw a single exception at
 * the end, so callers see every problem of one kind at once.
 */
package com.valmelia.booking.lib.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.PatternsCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.inject.Inject;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.ExceptionBuilder;
import com.valmelia.booking.lib.exception.ReferenceValidationException;
import com.valmelia.booking.lib.exception.StopsValidationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AirportMeetingType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.BookingExtraDao;
import com.valmelia.booking.lib.store.database.BookingServiceDao;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.store.database.ReferenceTypeDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.comparator.ReferenceComparator;
import com.valmelia.booking.lib.utils.comparator.StorableComparator;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static, and the only shared state is the two injected static collaborators. Any
 * method that reaches propertiesProvider or loginManager needs them to be set first, or it fails
 * with a NullPointerException.
 */
public class BookingBusinessLogic {

    private static final String TAG = StringUtilities.tag(BookingBusinessLogic.class);

    /**
     * A remote id of 0 means a stop has no id yet. addStopToBooking replaces 0 with a generated
     * negative id. As stopIdToReplace, 0 means no existing drop is being replaced.
     */
    public static final long DEFAULT_STOP_ID = 0;

    /**
     * isStopDeletionEnabled allows deletion only above this count, so a pickup and one drop always
     * remain.
     */
    private static final int STOPS_MIN_COUNT = 2;
    /**
     * Both bounds are inclusive in isPasswordLengthValid, so lengths 6 through 12 pass.
     */
    private static final int PASSWORD_LENGTH_MIN = 6;
    private static final int PASSWORD_LENGTH_MAX = 12;

    /**
     * Applied to the pickup stop of repeated and returned bookings and to new airport pickups in
     * addStopToBooking.
     */
    private static final AirportMeetingType DEFAULT_AIRPORT_MEETING_TYPE = AirportMeetingType.EMPTY;

    /**
     * Supplies the stored default payment type, the available payments, the default service id and
     * the passport requirement flag.
     */
    @Inject
    private static BookingPropertiesProvider propertiesProvider;
    /**
     * Read for the current user's profile, which decides payment availability and whether
     * references are recalculated.
     */
    @Inject
    private static LoginManager loginManager;

    // *********************** BOOKINGS **************************************************

    public static Booking cloneBookingForPricing(Booking booking, BookingDataBaseHelper databaseHelper) {

        // The copy has card, map point and receipt cleared on top of the edit copy's resets. Its
        // stops are then renumbered in place with fresh negative ids, see generateStopId.
        Booking copy = makeBookingCopyForPricing(booking, databaseHelper);
        recalculateStopIds(copy);
        copy.setArrivalDate(null);

        clearPassengersInfo(copy.getPassengers());

        return copy;
    }

    public static Booking repeatBooking(UserDetails userDetails, Booking oldBooking, BookingDataBaseHelper databaseHelper) throws ValidationException {

        // Directed and unknown-destination bookings are rejected before anything is copied, so no
        // partial copy escapes.
        checkBookingEditPolicy(oldBooking);

        Booking repeat = prepareBookingForReturnOrRepeat(userDetails, oldBooking, databaseHelper);
        // The copy still carries the old client id from the copy constructor, so a fresh
        // time-based one replaces it.
        repeat.setIdGeneratedByClient(generateBookingId());

        // Each stop is renumbered in list order, and each generateStopId call sees the ids already
        // assigned to earlier stops. Airport details are cleared on every airport stop.
        for(BookingStop stop: repeat.getStops()){
            stop.setRemoteId(generateStopId(repeat));
            if(stop.isAirport()){
                stop.resetAirportInfo();
            }
        }

        repeat.getPickupStop().setAirportMeetingType(DEFAULT_AIRPORT_MEETING_TYPE);

        return repeat;
    }

    public static Booking returnBooking(UserDetails userDetails, Booking oldBooking, BookingDataBaseHelper databaseHelper) throws ValidationException {

        // Same guard as repeatBooking; the reversal below needs a known destination to turn into
        // the new pickup.
        checkBookingEditPolicy(oldBooking);

        Booking backBooking = prepareBookingForReturnOrRepeat(userDetails, oldBooking, databaseHelper);
        backBooking.setIdGeneratedByClient(generateBookingId());
        backBooking.setBookingDate(new BookingDate());

        List<BookingStop> backStops = backBooking.getStops();
        // Reverses the list returned by getStops in place, so the old last drop becomes the first
        // element.
        Collections.reverse(backStops);

        // After reversal the old pickup sits last, so every stop is retyped as a drop and only
        // index 0 is then made the pickup. For example A(pickup), B, C becomes C(pickup), B, A. An
        // empty stop list makes get(0) throw IndexOutOfBoundsException.
        for(BookingStop stop: backStops){
            stop.setRemoteId(generateStopId(backBooking));
            if(stop.isAirport()){
                stop.resetAirportInfo();
            }
            stop.setType(BookingStop.StopType.DROP);
        }
        backStops.get(0).setType(BookingStop.StopType.PICKUP);

        backBooking.setStops(backStops);
        // The meeting type is reset after the retyping, so it lands on the new pickup, not the old
        // one.
        backBooking.getPickupStop().setAirportMeetingType(DEFAULT_AIRPORT_MEETING_TYPE);

        return backBooking;
    }

    public static Booking editBooking(UserDetails userDetails, Booking oldBooking, BookingDataBaseHelper databaseHelper) throws ValidationException {

        checkBookingEditPolicy(oldBooking);

        // Rule type 1 checks booking.isEditable() and throws a ValidationException with a
        // localized message when editing is not allowed.
        validateBookingChangesAbility(oldBooking, 1);

        // Unlike repeat and return, the edit copy keeps the remote id, booking date, stop ids and
        // payment settings of the original.
        Booking editBooking = makeBookingCopyForEdit(oldBooking, databaseHelper);

        // A passenger built from the user details is added only when the copy has none, so
        // existing passengers keep their info.
        if(Utilities.isNullOrEmpty(editBooking.getPassengers())){
            addPassenger(userDetails, editBooking, databaseHelper);
        }

        return editBooking;
    }

    /**
     * The directed check runs first, so a booking flagged both ways reports only
     * ERROR_B_DIRECTED_BOOKING.
     */
    private static void checkBookingEditPolicy(Booking oldBooking) throws ValidationException {
        if(oldBooking.isDirectedJob()){
            ValidationException.Builder builder = new ValidationException.Builder();
            throw builder
                    .addCode(ValidationException.ERROR_B_DIRECTED_BOOKING)
                    .build();
        } else if (oldBooking.isUnknownDestinationJob()){
            ValidationException.Builder builder = new ValidationException.Builder();
            throw builder
                    .addCode(ValidationException.ERROR_B_UNKNOWN_DESTINATION_BOOKING)
                    .build();
        }
    }

    /**
     * Ids are assigned one stop at a time in list order. Each new id avoids every id currently in
     * the list, including ones this loop already set.
     */
    private static void recalculateStopIds(Booking booking) {
        for(BookingStop stop : booking.getStops()){
            stop.setRemoteId(generateStopId(booking));
        }
    }

    /**
     * Common base for every copy path. It relies on the Booking copy constructor and then clears
     * pricing, status, driver and vehicle. Reference objects are changed in place, so whether the
     * original booking's references are also touched depends on that constructor.
     */
    private static Booking makeBookingCopyForEdit(Booking oldBooking, BookingDataBaseHelper databaseHelper) {
        Booking editBooking = new Booking(oldBooking);

        editBooking.resetPrice();
        editBooking.setStatus(null);
        editBooking.setDriver(null);
        editBooking.setVehicle(null);

        // Extras whose definition is no longer visible in the database are dropped from the copy.
        filterInvisibleBookingExtras(editBooking, databaseHelper);

        if(!Utilities.isNullOrEmpty(editBooking.getReferences())){
            for(Reference ref : editBooking.getReferences()){
                ref.setRemoteId(null);
            }
        }
        return editBooking;
    }

    private static void filterInvisibleBookingExtras(Booking editBooking, BookingDataBaseHelper databaseHelper) {
        List<BookingExtraValue> bookingExtras = editBooking.getBookingExtras();
        if(CollectionUtils.isNotEmpty(bookingExtras)){
            // Removal goes through the iterator, which is the only way to drop elements mid-loop
            // without a ConcurrentModificationException.
            Iterator<BookingExtraValue> bookingExtraIterator = bookingExtras.iterator();

            try {
                BookingExtraDao extraDao = databaseHelper.getDao(BookingExtra.class);
                while (bookingExtraIterator.hasNext()){
                    BookingExtraValue extraValue = bookingExtraIterator.next();
                    boolean visible = extraDao.isVisible(extraValue.getExtraId());
                    if(!visible){
                        bookingExtraIterator.remove();
                    }
                }
            } catch (SQLException e) {
                ApplicationLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    private static Booking makeBookingCopyForPricing(Booking oldBooking, BookingDataBaseHelper databaseHelper) {
        Booking copy = makeBookingCopyForEdit(oldBooking, databaseHelper);

        copy.setCreditCard(null);
        copy.setMapPoint(null);
        copy.setReceiptId(null);

        return copy;
    }

    /**
     * Turns the edit copy into a new booking: it clears identity, receipt, date, crew, prepaid
     * flag, arrival and loyalty amount, then resolves passengers and payment.
     */
    private static Booking prepareBookingForReturnOrRepeat(UserDetails userDetails, Booking oldBooking, BookingDataBaseHelper databaseHelper){
        Booking copy = makeBookingCopyForEdit(oldBooking, databaseHelper);

        copy.setRemoteId(null);
        copy.setReceiptId(null);
        copy.setBookingDate(new BookingDate());
        copy.setDriver(null);
        copy.setVehicle(null);
        copy.setPrepaid(false);
        copy.setArrivalDate(null);
        copy.setLoyaltyCardAmount(0.0);

        // Runs before the passenger check, so the emptiness test below sees the passenger list as
        // updated here.
        copy.updateAdditionalPassengers();

        if(CollectionUtils.isEmpty(copy.getPassengers())){
            addPassenger(userDetails, copy, databaseHelper);
        } else {
            clearPassengersInfo(copy.getPassengers());
        }

        // The card is dropped only when paying by credit card and the stored card no longer exists
        // in the database. replaceDeletedCreditCard then picks a new card or a new payment type.
        if(copy.getMethodOfPayment() == PaymentType.CREDIT
                && !databaseHelper.isCardExists(copy.getCreditCard())){
            copy.setCreditCard(null);
            replaceDeletedCreditCard(databaseHelper, copy);
        }

        // This runs after the replacement, so a payment type set there is still checked for
        // availability. A business profile without the config flag ends up with a null payment
        // type here.
        copy.setMethodOfPayment(checkPaymentTypeAvailability(copy.getMethodOfPayment()));
        // An account booking with no card gets the database's default account card.
        if(copy.getMethodOfPayment() == PaymentType.ACCOUNT_TYPE && copy.getCreditCard() == null){
            copy.setCreditCard(databaseHelper.getDefaultAccountCreditCard());
        }

        return copy;
    }

    /**
     * If the user's default payment is credit, the default card is used when one exists, otherwise
     * cash or account is tried. For any other default the booking switches to that default, which
     * may be null.
     */
    private static void replaceDeletedCreditCard(BookingDataBaseHelper databaseHelper, Booking booking) {
        if(getDefaultPaymentType() == PaymentType.CREDIT){
            if(databaseHelper.getDefaultCreditCard() != null){
                booking.setCreditCard(databaseHelper.getDefaultCreditCard());
            } else {
                tryToReplaceWithAnotherMop(booking);
            }
        } else {
            booking.setMethodOfPayment(getDefaultPaymentType());
        }
    }

    /**
     * Cash wins over account when both are available. If neither is available, the booking keeps
     * CREDIT with no card.
     */
    private static void tryToReplaceWithAnotherMop(Booking booking) {
        if(getAvailablePayments().contains(PaymentType.CASH)){
            booking.setMethodOfPayment(PaymentType.CASH);
        } else if(getAvailablePayments().contains(PaymentType.ACCOUNT_TYPE)){
            booking.setMethodOfPayment(PaymentType.ACCOUNT_TYPE);
        }
    }

    private static void clearPassengersInfo(List<Passenger> passengers) {
        for(Passenger passenger : passengers) {
            passenger.clearInfo();
        }
    }

    /**
     * Rebuilds the booking's references as one per active reference type, reusing matching
     * existing ones. If the helper is null or the query fails, the references become
     * Collections.emptyList(), which is immutable, so later adds to it throw
     * UnsupportedOperationException.
     */
    private static void recalculateReferences(Booking booking, BookingDataBaseHelper databaseHelper) {
        List<Reference> references = Collections.emptyList();

        if(databaseHelper != null){
            try {
                ReferenceTypeDao refTypeDao = databaseHelper.getDao(ReferenceType.class);
                List<ReferenceType> refTypes = refTypeDao.queryActiveReferenceTypes();
                references = mergeActiveReferences(booking.getReferences(), refTypes);
            } catch (SQLException e) {
                ApplicationLog.e(TAG, "error", e);
            }
        } else {
            ApplicationLog.e(TAG, "Can't determine available reference types, because database helper is null");
        }

        booking.setReferences(references);
    }

    /**
     * The order matters. addPassenger also copies the user's email and phone onto the booking, and
     * the default payment type is read for the given user's profile but filtered by the current
     * login profile.
     */
    public static Booking createNewBooking(UserDetails userDetails, BookingDataBaseHelper databaseHelper) {

        List<BookingService> services = getBookingServices(databaseHelper);

        Booking booking = new Booking();
        booking.setIdGeneratedByClient(generateBookingId());
        addPassenger(userDetails, booking, databaseHelper);

        setDefaultMop(booking, userDetails.getProfile());
        booking.setBookingDate(new BookingDate());
        // With no active services the list is empty, and getDefaultService throws
        // IndexOutOfBoundsException.
        booking.setServiceRecord(getDefaultService(services));
        addExtrasIfNeeded(databaseHelper, booking);

        return booking;
    }

    /**
     * Always replaces the booking's extras with one value per default extra, each created after
     * its count is set to 1. Non-default extras already on the booking are discarded.
     */
    public static void addExtrasIfNeeded(BookingDataBaseHelper databaseHelper, Booking booking) {
        List<BookingExtra> bookingExtras = getBookingExtras(databaseHelper);
        List<BookingExtraValue> defaultExtras = new ArrayList<>();
        for (BookingExtra bookingExtra : bookingExtras) {
            if(bookingExtra.isDefault()) {
                bookingExtra.setCount(1);
                defaultExtras.add(new BookingExtraValue(bookingExtra));
            }
        }
        booking.setBookingExtras(defaultExtras);
    }

    /**
     * Returns an empty list on a database error, so callers never get null. The error only goes to
     * the stack trace, not ApplicationLog.
     */
    private static List<BookingExtra> getBookingExtras(BookingDataBaseHelper databaseHelper) {
        try {
            return databaseHelper.getDao(BookingExtra.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Creates one reference per type that has a default, with the default's name as its value.
     * Types without a default, and a null or empty input, contribute nothing.
     */
    public static List<Reference> getDefaultReferences(List<ReferenceType> referenceTypes){
        List<Reference> references = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(referenceTypes)){
            for(ReferenceType refType : referenceTypes){
                if(refType.getDefaultReference() != null){
                    Reference reference = new Reference();
                    reference.setReferenceType(refType);
                    reference.setValue(refType.getDefaultReference().getName());
                    references.add(reference);
                }

            }
        }
        return references;
    }

    /**
     * The profile passed in chooses the stored default, while checkPaymentTypeAvailability still
     * judges it against the logged-in user's profile.
     */
    private static void setDefaultMop(Booking booking, Profile profile) {
        PaymentType defaultPayment = getDefaultPaymentType(profile);
        booking.setMethodOfPayment(defaultPayment);
    }

    public static PaymentType getDefaultPaymentType() {
        Profile currentProfile = loginManager.getCurrentUser().getProfile();
        return getDefaultPaymentType(currentProfile);
    }

    public static void setDefaultPaymentType(PaymentType paymentType){
        Profile currentProfile = loginManager.getCurrentUser().getProfile();
        setDefaultPaymentType(paymentType, currentProfile);
    }

    private static void setDefaultPaymentType(PaymentType paymentType, Profile currentProfile) {
        propertiesProvider.setDefaultPaymentType(paymentType, currentProfile);
    }

    /**
     * The stored value is never returned unchecked, so an unavailable or missing stored type is
     * replaced as described in checkPaymentTypeAvailability.
     */
    private static PaymentType getDefaultPaymentType(Profile currentProfile) {
        PaymentType paymentType = propertiesProvider.getDefaultPaymentType(currentProfile);
        return checkPaymentTypeAvailability(paymentType);
    }

    /**
     * Business accounts get null unless the property_business_account_can_choose_mop flag is set.
     * With no available payments the result is also null. An unavailable or null type becomes the
     * first available one: with [CASH, CREDIT] available, ACCOUNT_TYPE turns into CASH.
     */
    public static PaymentType checkPaymentTypeAvailability(@Nullable PaymentType paymentType){

        Profile profile = loginManager.getCurrentUser().getProfile();
        if(profile == Profile.BUSINESS && !Configuration.getInstance().getBoolean("property_business_account_can_choose_mop", false)){
            return null;
        }

        List<PaymentType> availablePayments = getAvailablePayments();
        if(Utilities.isNullOrEmpty(availablePayments)){
            return null;
        } else if(!availablePayments.contains(paymentType)){
            return availablePayments.get(0);
        }

        return paymentType;
    }

    public static List<PaymentType> getAvailablePayments() {
        return propertiesProvider.getAvailablePayments();
    }

    /**
     * A millisecond timestamp, so two bookings created within the same millisecond get the same
     * id.
     */
    private static Long generateBookingId(){
        return System.currentTimeMillis();
    }

    /**
     * The booking's own email and phone are overwritten from the user details, and a new passenger
     * is always added even if the booking already has some.
     */
    private static void addPassenger(UserDetails userDetails, Booking booking, BookingDataBaseHelper databaseHelper) {

        booking.setEmail(userDetails.getEmail());
        booking.setPhone(userDetails.getPhone());

        // Only the passport is taken from the earlier passenger; name, email and phone come from
        // the current user details.
        Passenger passenger = getPassengerWithPassport(userDetails, databaseHelper);

        String passport = passenger != null ? passenger.getPassport() : null;

        passenger = new Passenger();
        passenger.setEmail(userDetails.getEmail());
        passenger.setFullName(userDetails.getName());
        passenger.setPhone(userDetails.getPhone());
        passenger.setPassport(passport);
        booking.addPassenger(passenger);
    }

    @Nullable
    private static Passenger getPassengerWithPassport(UserDetails userDetails, BookingDataBaseHelper databaseHelper) {

        Passenger result = null;
        List<Booking> bookings = getBookings(databaseHelper);
        if(CollectionUtils.isNotEmpty(bookings)){
            for(Booking booking : bookings){
                List<Passenger> passengers = booking.getPassengers();
                for(Passenger passenger : passengers){
                    if(userDetails.isPassengerSamePerson(passenger)
                            && StringUtils.isNotBlank(passenger.getPassport())){
                        if(result == null || result.getId() < passenger.getId()){
                            result = passenger;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * The stop is added after the booking is fully built, so it gets a generated negative stop id.
     */
    public static Booking createNewBookingWithPredefinedStop(UserDetails userDetails, Place place, BookingStop.StopType stopType, BookingDataBaseHelper databaseHelper){
        Booking booking = createNewBooking(userDetails, databaseHelper);
        createStop(booking, place, stopType);
        return booking;
    }

    //***************************** SERVICES ***************************************************

    private static BookingService getDefaultService(List<BookingService> bookingServices) {
        // Returns the service whose remote id equals the configured default. Otherwise the list is
        // sorted ascending in place and the last element, the highest remote id, is returned. An
        // empty list makes get(-1) throw IndexOutOfBoundsException.
        long defaultServiceId = propertiesProvider.getDefaultService();
        for (int i = 0; i < bookingServices.size(); i++) {
            if(bookingServices.get(i).getRemoteId() == defaultServiceId)
                return bookingServices.get(i);
        }
        return sortServices(bookingServices).get(bookingServices.size() -1);
    }

    /**
     * Sorts the caller's list in place by ascending remote id and returns that same list, not a
     * copy.
     */
    public static List<BookingService> sortServices(List<BookingService> bookingServices){
        Collections.sort(bookingServices, (lhs, rhs) -> lhs.getRemoteId() < rhs.getRemoteId() ? -1: 1);
        return bookingServices;
    }

    /**
     * Puts the configured default service first and the rest in ascending remote id order, sorting
     * the caller's list in place.
     */
    public static List<BookingService> sortServicesWithDefault(List<BookingService> bookingServices){
        final long defaultServiceId = propertiesProvider.getDefaultService();
        Collections.sort(bookingServices, (lhs, rhs) -> {
            if(lhs.getRemoteId() == defaultServiceId) {
                return -1;
            } else if (rhs.getRemoteId() == defaultServiceId) {
                return 1;
            } else {
                return lhs.getRemoteId() >= rhs.getRemoteId() ? 1: -1;
            }

        });
        return bookingServices;
    }

    /**
     * Returns only active services, or an immutable empty list when the helper is null or the
     * query fails.
     */
    private static List<BookingService> getBookingServices(BookingDataBaseHelper databaseHelper) {
        if(databaseHelper != null){
            try {
                BookingServiceDao serviceDao =
                        databaseHelper.getDao(BookingService.class);

                return serviceDao.queryActiveServices();
            } catch (SQLException e) {
                ApplicationLog.e(TAG, "error", e);
            }
        }
        return Collections.emptyList();
    }

    @Nullable
    public static List<Booking> getBookings(BookingDataBaseHelper databaseHelper) {
        try {
            BookingDao dao = databaseHelper.getDao(Booking.class);
            return dao.queryAllForCurrentAccount();
        } catch (SQLException ignore) {
            return null;
        }
    }

    //****************************** STOPS ******************************************************

    public static BookingStop createStop(Booking booking, Place place, BookingStop.StopType stopType){
        return createStop(booking, place, stopType, DEFAULT_STOP_ID);
    }

    private static BookingStop createStop(Booking booking, Place place, BookingStop.StopType stopType, long stopIdToReplace) {
        BookingStop newStop = createStop(place, stopType);
        return addStopToBooking(booking, stopType, stopIdToReplace, newStop);
    }

    @Nullable
    public static BookingStop addStopToBooking(Booking booking, BookingStop.StopType stopType, long stopIdToReplace, BookingStop newStop) {
        if(stopType == BookingStop.StopType.PICKUP){

            if(newStop.isAirport()){
                newStop.setAirportMeetingType(DEFAULT_AIRPORT_MEETING_TYPE);
            }

            booking.setPickup(newStop);
        } else if (stopType == BookingStop.StopType.DROP){
            if(stopIdToReplace != DEFAULT_STOP_ID){
                BookingStop oldStop = getStopById(booking, stopIdToReplace);
                if(oldStop != null){
                    newStop.setRemoteId(oldStop.getRemoteId());
                }
            }
            booking.addDrop(newStop);
        }

        // Only a stop still at DEFAULT_STOP_ID gets a new id. This happens after the stop is
        // added, so the list size used in generateStopId already counts it. For example, adding a
        // third stop starts the search at -4.
        if(newStop != null && newStop.getRemoteId() == DEFAULT_STOP_ID){
            newStop.setRemoteId(generateStopId(booking));
        }

        return newStop;
    }

    /**
     * If the removed stop was the pickup, the first remaining stop is promoted to pickup. Removing
     * the last stop makes get(0) throw IndexOutOfBoundsException.
     */
    public static void removeStop(Booking booking, BookingStop bookingStop) {
        booking.getStops().remove(bookingStop);
        if(bookingStop.isPickup()){
            booking.getStops().get(0).setType(BookingStop.StopType.PICKUP);
        }
    }

    private static BookingStop createStop(Place place, BookingStop.StopType stopType){
        BookingStop newStop = new BookingStop(place);
        newStop.setType(stopType);

        // Favourite addresses carry their client address id, or the place's remote id when the
        // client id is null, so the stop stays linked to the saved favourite.
        if(place instanceof SpecialAddress && ((SpecialAddress)place).getSpecialAddressType() == SpecialAddress.FAVORITE){
            newStop.setClientAddressId(place.getClientAddressId() != null ? place.getClientAddressId() : place.getRemoteId());
        }

        return newStop;
    }

    /**
     * Returns the first stop with that remote id, or null. Stops not yet numbered match
     * DEFAULT_STOP_ID.
     */
    public static BookingStop getStopById(Booking booking, long stopId) {
        for(BookingStop stop: booking.getStops()){
            if(stop.getRemoteId() == stopId){
                return stop;
            }
        }
        return null;
    }

    /**
     * Starts at minus (stop count + 1) and counts upward until it finds an id not used by any
     * stop. For stops with ids 10, 11 and 12 being renumbered in order, the first gets -4. The
     * second starts at -4, finds it taken and gets -3, and the third gets -2.
     */
    private static long generateStopId(Booking booking){
        long stopId = -(booking.getStops().size() + 1);

        while(getStopById(booking, stopId) != null){
            stopId++;
        }

        return stopId;
    }

    // *************************** PREPARATION & VALIDATION ************************************

    public static void prepareForBooking(Booking booking, BookingDataBaseHelper databaseHelper) {
        Passenger firstPassenger = booking.getFirstPassenger();
        if(firstPassenger != null){
            BookingStop pickupStop = booking.getPickupStop();
            BookingStop lastDrop = booking.getLastDrop();
            firstPassenger.setPickup(pickupStop != null ? pickupStop.getRemoteId(): null);
            firstPassenger.setDrop(lastDrop != null ? lastDrop.getRemoteId(): null);
        }
        // Only business profiles with null references get them rebuilt; an empty but non-null list
        // is left unchanged.
        if(loginManager.getCurrentUser().getProfile() == Profile.BUSINESS && booking.getReferences() == null){
            recalculateReferences(booking, databaseHelper);
        }
    }

    /**
     * Checks name, phone, email and, when asked, passport. An empty email passes. A combined code
     * is chosen first and every individual failure code is then added too. For example, with a bad
     * name and phone but a good email the count is 2, so the codes are NAME_AND_PHONE, PHONE and
     * NAME.
     */
    public static void validatePassenger(Passenger passenger, boolean checkPassport) throws ValidationException {
        ExceptionBuilder<ValidationException> builder = null;
        if(passenger != null){
            boolean isNameValid = isNameValid(passenger.getFullName());

            String phone = passenger.getPhone();
            boolean isPhoneValid = validatePhoneNumber(phone) == PhoneValidationResult.VALID;
            boolean isEmailValid = isEmailValid(true, passenger.getEmail());
            boolean isPassportValid = !checkPassport || isPassportValid(passenger.getPassport());

            int errorsCount = BooleanUtils.toInteger(!isNameValid) + BooleanUtils.toInteger(!isPhoneValid)
                    + BooleanUtils.toInteger(!isEmailValid) + BooleanUtils.toInteger(!isPassportValid);
            
            // Three or more failures report ERROR_PASSENGER_INFO instead of a paired code. The
            // name+phone pair is checked before the phone+email pair.
            if(errorsCount >= 3){
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_PASSENGER_INFO);
            } else if(!isNameValid && !isPhoneValid) {
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_PASSENGER_NAME_AND_PHONE);
            } else if(!isPhoneValid && !isEmailValid){
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_PASSENGER_EMAIL_AND_PHONE);
            }
            if (!isPhoneValid){
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_PASSENGER_PHONE);
            }
            if(!isEmailValid){
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_PASSENGER_EMAIL);
            }
            if(!isNameValid){
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_PASSENGER_NAME);
            }
            if(!isPassportValid){
                builder = initIfNeed(builder);
                builder.addCode(ValidationException.ERROR_PASSENGER_PASSPORT);
            }
        } else {
            builder = new ValidationException.Builder()
                    .addCode(ValidationException.ERROR_PASSENGER_INFO)
                    .addCode(ValidationException.ERROR_PASSENGER_NAME)
                    .addCode(ValidationException.ERROR_PASSENGER_EMAIL)
                    .addCode(ValidationException.ERROR_PASSENGER_PHONE);
            if(checkPassport){
                builder.addCode(ValidationException.ERROR_PASSENGER_PASSPORT);
            }
        }

        if(builder != null){
            throw builder.build();
        }
    }

    public static boolean isNameValid(String name) {
        return !StringUtilities.isNullOrEmpty(name);
    }

    /**
     * An empty value is accepted only when allowEmpty is true. Otherwise a null email reaches
     * Pattern.matcher, which throws a NullPointerException.
     */
    public static boolean isEmailValid(boolean allowEmpty, String email) {
        return (allowEmpty && StringUtilities.isNullOrEmpty(email)) || PatternsCompat.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPassportValid(String passport) {
        return StringUtils.isNotBlank(passport);
    }

    public static boolean isPassportRequired(UserDetails details) {
        // Ties the passport requirement to the private profile, unlike validatePassport, which
        // reads a provider flag.
        return details.getProfile() == Profile.PRIVATE;
    }

    public enum PhoneType {MOBILE, LANDLINE};
    public enum PhoneValidationResult{NOT_VALID, VALID_BUT_INAPPROPRIATE, VALID};

    /**
     * Parses with the build locale's country as the default region. A parse failure, a null input
     * or a number type of UNKNOWN gives NOT_VALID. With no formats, any known type is VALID. With
     * formats, the result is VALID_BUT_INAPPROPRIATE unless the type fits any requested format.
     * FIXED_LINE_OR_MOBILE fits both formats, and the loop stops at the first fit.
     */
    public static PhoneValidationResult validatePhoneNumber(String phone, PhoneType ... formats) {

        PhoneValidationResult result = PhoneValidationResult.NOT_VALID;
        if(phone != null){
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                PhoneNumber phoneNumber = phoneUtil.parse(phone, Configuration.getInstance().getBuildLocale().getCountry());
                PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(phoneNumber);
                if(type != PhoneNumberUtil.PhoneNumberType.UNKNOWN){
                    result = PhoneValidationResult.VALID;
                    if(formats != null && formats.length > 0){
                        result = PhoneValidationResult.VALID_BUT_INAPPROPRIATE;
                        for(PhoneType format : formats){
                            switch (format){
                                case LANDLINE:
                                    if(type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE
                                                || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE){
                                        result = PhoneValidationResult.VALID;
                                    }
                                    break;
                                case MOBILE:
                                    if(type == PhoneNumberUtil.PhoneNumberType.MOBILE
                                            || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE){
                                        result = PhoneValidationResult.VALID;
                                    }
                                    break;
                            }

                            if(result == PhoneValidationResult.VALID){
                                break;
                            }
                        }
                    }
                }
            } catch (NumberParseException e) {
                result = PhoneValidationResult.NOT_VALID;
            }
        }
        return result;
    }

    /**
     * Only adjacent stops with equal addresses count as duplicates, so A, B, A is not flagged. The
     * first iteration compares a null prev with a real stop, which never matches. A null or empty
     * collection reports both the pickup and the drop codes.
     */
    public static void validateBookingStops(Collection<BookingStop> stops) throws ValidationException {
        
        ExceptionBuilder<StopsValidationException> builder = null;
        
        boolean hasPickup = false;
        boolean hasDrop = false;
        boolean hasHoles = false;

        Set<BookingStop> duplicates = new HashSet<>();

        if(!Utilities.isNullOrEmpty(stops)) {
            BookingStop prev = null;
            for (BookingStop stop : stops) {
                hasPickup = hasPickup || stop.getType() == BookingStop.StopType.PICKUP;
                hasDrop = hasDrop || stop.getType() == BookingStop.StopType.DROP;

                if (isStopsEquals(prev, stop)) {
                    duplicates.add(prev);
                    duplicates.add(stop);
                    // A duplicate pair whose earlier stop is the pickup selects
                    // ERROR_B_PICKUP_DUPLICATIONS below; any other duplicate selects
                    // ERROR_B_DROP_DUPLICATIONS.
                    hasHoles = hasHoles || (prev != null && prev.getType() == BookingStop.StopType.PICKUP);
                }

                prev = stop;
            }
        }

        // The duplicate set is complete before the builder is first created, so the builder
        // carries every duplicate whichever branch creates it.
        if(!hasPickup){
            builder = initIfNeed(builder, duplicates);
            builder.addCode(ValidationException.ERROR_B_PICKUP);
        }
        if(!hasDrop){
            builder = initIfNeed(builder, duplicates);
            builder.addCode(ValidationException.ERROR_B_DROP);
        }
        if(CollectionUtils.isNotEmpty(duplicates)){
            builder = initIfNeed(builder, duplicates);
            if(hasHoles){
                builder.addCode(ValidationException.ERROR_B_PICKUP_DUPLICATIONS);
            }else {
                builder.addCode(ValidationException.ERROR_B_DROP_DUPLICATIONS);
            }
        }

        if(builder != null){
            throw builder.build();
        }
    }

    /**
     * Two nulls count as equal and a single null as different. Otherwise the stops' addresses are
     * compared through Utilities.safeEquals.
     */
    private static boolean isStopsEquals(BookingStop lhs, BookingStop rhs) {
        boolean result = false;
        if(lhs == null && rhs == null){
            result = true;
        } else if(lhs != null && rhs != null){
            result = Utilities.safeEquals(lhs.getAddress(), rhs.getAddress());
        }
        return result;
    }

    public static boolean isMapShouldShownForStatus(BookingStatus status) {
        return Utilities.in(status, BookingStatus.ON_ROUTE, BookingStatus.IN_PROGRESS, BookingStatus.ARRIVED);
    }

    public static boolean isActive(BookingStatus bookingStatus) {
        // A null status is never active.
        return bookingStatus != null && !Utilities.in(bookingStatus, BookingStatus.CANCELLED, BookingStatus.COA, BookingStatus.COMPLETED);
    }

    /**
     * Creates the builder on the first failure only, so validators throw exactly when at least one
     * code was added.
     */
    private static ExceptionBuilder<ValidationException> initIfNeed(ExceptionBuilder<ValidationException> builder) {
        return builder == null ? new ValidationException.Builder() : builder;
    }

    /**
     * Duplicates are attached only when the builder is created; later calls return it unchanged.
     */
    private static ExceptionBuilder<StopsValidationException> initIfNeed(ExceptionBuilder<StopsValidationException> builder, Set<BookingStop> duplicates) {
        return builder == null ? new StopsValidationException.Builder().addDuplicates(duplicates) : builder;
    }

    /**
     * Throws if any reference has a mandatory type and a blank value. The message names only the
     * first such reference's type, while the exception carries all of them.
     */
    public static void validateReferences(List<Reference> references) throws ValidationException {

        if(CollectionUtils.isNotEmpty(references)){

            List<Reference> badReferences = getBadReferences(references);
            if (CollectionUtils.isNotEmpty(badReferences)) {
                String message = FormatUtilities.getString(R.string.error_reference,
                        badReferences.get(0).getReferenceType().getName());

                ReferenceValidationException validationException = new ReferenceValidationException.Builder()
                        .ref(new HashSet<>(badReferences))
                        .msg(message)
                        .addCode(ValidationException.ERROR_B_REFERENCE)
                        .build();
                throw validationException;
            }
        }
    }

    @NonNull
    private static List<Reference> getBadReferences(List<Reference> references) {
        List<Reference> badReferences = new ArrayList<>();

        for(Reference ref : references){
            if(ref.getReferenceType().isMandatory()
                    && StringUtils.isBlank(ref.getValue())){
                badReferences.add(ref);
            }
        }

        return badReferences;
    }

    /**
     * Keeps references that already have a type. An untyped one gets its type by id, or is dropped
     * if no type matches. The second loop adds a new blank reference for each type that no
     * reference carries. For example, an untyped reference with type id 5 and types 5 and 7 gives
     * that reference typed 5 plus a new one for 7, sorted with StorableComparator.
     */
    public static ArrayList<Reference> mergeReferences(List<Reference> references,
                                                       List<ReferenceType> referenceTypes) {

        ArrayList<Reference> filledRef = new ArrayList<>(Utilities.size(references) + Utilities.size(referenceTypes));
        if(!Utilities.isNullOrEmpty(references)){
            for (Reference reference : references) {
                if (reference.getReferenceType() == null){
                    ReferenceType refType = findReferenceType(referenceTypes, reference);
                    if(refType != null) {
                        reference.setReferenceType(refType);
                        filledRef.add(reference);
                    }
                }else {
                    filledRef.add(reference);
                }
            }
        }

        if(!Utilities.isNullOrEmpty(referenceTypes)){
            for (ReferenceType refType : referenceTypes) {
                Reference ref = findReferenceForType(references, refType);
                if(ref == null){
                    ref = new Reference();
                }
                if(ref.getReferenceType() == null){
                    ref.setReferenceType(refType);
                    filledRef.add(ref);
                }
            }
        }

        Collections.sort(filledRef, new StorableComparator());

        return filledRef;
    }

    /**
     * Fills only empty values with the type's default name, changing the given list in place and
     * returning it. Every reference must have a type.
     */
    public static List<Reference> applyDefaultReferenceValue(List<Reference> references){
        for(Reference reference : references){
            ReferenceType refType = reference.getReferenceType();
            if(refType.getDefaultReference() != null
                    && StringUtils.isEmpty(reference.getValue())){
                reference.setValue(reference.getReferenceType().getDefaultReference().getName());
            }
        }
        return references;
    }

    /**
     * Produces exactly one reference per active type, reusing a matching existing reference and
     * resetting its type. References for inactive types are dropped. A null or empty type list
     * gives an empty list.
     */
    public static List<Reference> mergeActiveReferences(List<Reference> references, List<ReferenceType> refTypes) {

        List<Reference> activeReferences = new ArrayList<>(Utilities.size(refTypes));

        if(Utilities.isNullOrEmpty(refTypes)){
            return activeReferences;
        }

        for (ReferenceType refType : refTypes) {
            Reference ref = findReferenceForType(references, refType);
            if(ref == null){
                ref = new Reference();
            }
            ref.setReferenceType(refType);
            activeReferences.add(ref);
        }

        Collections.sort(activeReferences, new ReferenceComparator());

        return activeReferences;
    }

    /**
     * Returns the first reference whose type id equals the type's remote id, or null for a null
     * list or no match.
     */
    public static Reference findReferenceForType(List<Reference> references, ReferenceType type){
        if(references != null){
            for (Reference ref : references) {
                if(ref.getReferenceTypeId() == type.getRemoteId()){
                    return ref;
                }
            }
        }
        return null;
    }

    private static ReferenceType findReferenceType(List<ReferenceType> referenceTypes, Reference ref){
        if(referenceTypes != null){
            for (ReferenceType refType : referenceTypes){
                if(ref.getReferenceTypeId() == refType.getRemoteId()){
                    return refType;
                }
            }
        }
        return null;
    }

    /**
     * An empty alias fails with ERROR_FAV_INC_ALIAS. Otherwise the query finds the current
     * account's favourites whose alias matches with LIKE or whose address text equals the place
     * description. A % or _ in the alias acts as a LIKE wildcard.
     */
    public static void validateFavourite(String favourite, Place place, BookingDataBaseHelper databaseHelper) throws ValidationException {
        if(StringUtilities.isNullOrEmpty(favourite)){
            ValidationException.Builder builder = new ValidationException.Builder();
            throw builder.addCode(ValidationException.ERROR_FAV_INC_ALIAS).build();
        } else {
            try {
                MagentaBaseDao addressDao = (MagentaBaseDao) databaseHelper.getDao(SpecialAddress.class);
                QueryBuilder<SpecialAddress, Integer> queryBuilder = addressDao.queryBuilder();
                Where<SpecialAddress, Integer> where = queryBuilder.where();
                boolean favouriteExist = false;
                Where<SpecialAddress, Integer> queryName = where.like("spec_data", new SelectArg(favourite));
                Where<SpecialAddress, Integer> queryAddress = where.eq("address_str", new SelectArg(place.getDescription()));
                where.or(queryName, queryAddress).and().eq("account_id", new SelectArg(addressDao.getCurrentAccountId()))
                        .and().eq("type", SpecialAddress.FAVORITE);
                queryBuilder.setWhere(where);
                List<SpecialAddress> favouritesList = queryBuilder.query();

                // a known place is valid only if every match refers to the same address
                if(place.getRemoteId() != null && place.getRemoteId() > 0){
                    favouriteExist = true;
                    for (SpecialAddress specAddress : favouritesList) {
                        Address addressRef = specAddress.getAddressRef();
                        if(!place.getRemoteId().equals(addressRef.getRemoteId())){
                            favouriteExist = false;
                            break;
                        }
                    }
                }else if(Utilities.isNullOrEmpty(favouritesList)){
                    favouriteExist = true;
                }

                if(!favouriteExist) {
                    ValidationException.Builder builder = new ValidationException.Builder();
                    throw builder.addCode(ValidationException.ERROR_FAV_DUP_ALIAS).build();
                }
            } catch (SQLException e) {
                ApplicationLog.e(TAG, "error", e);
            }
        }
    }

    /**
     * Checks only the length; a null password throws a NullPointerException.
     */
    public static void validatePassword(String password) throws ValidationException {
        ExceptionBuilder<ValidationException> builder = null;
        if(!isPasswordLengthValid(password.length())){
            builder = initIfNeed(builder);
            builder.addCode(ValidationException.ERROR_PASSWORD_WRONG_LENGTH);
        }

        if(builder != null){
            throw builder.build();
        }
    }

    public static boolean isPasswordLengthValid(int length) {
        return length >= PASSWORD_LENGTH_MIN && length <= PASSWORD_LENGTH_MAX;
    }

    /**
     * Rule type 1 checks edit permission and 2 checks cancel permission; any other value throws
     * IllegalArgumentException. The localized action word is lowercased and put into the error
     * message, which is built even when the check passes.
     */
    public static void validateBookingChangesAbility(Booking booking, int ruleType) throws ValidationException {
        boolean withinRules;
        String actionName;
        switch (ruleType){
            case 1:
                withinRules = booking.isEditable();
                actionName = FormatUtilities.getString(R.string.edited).toLowerCase(Locale.ENGLISH);
                break;
            case 2:
                withinRules = booking.isCancelable();
                actionName = FormatUtilities.getString(R.string.cancelled).toLowerCase(Locale.ENGLISH);
                break;
            default:
                throw new IllegalArgumentException();
        }

        String errorMessage = FormatUtilities.getString(R.string.error_this_booking_cannot_be, actionName);
        if(!withinRules){
            throw new ValidationException.Builder().msg(errorMessage).build();
        }
    }

    /**
     * Luhn check working from the rightmost digit and doubling every second one. A doubled value
     * above 9 is reduced by digit % 10 + 1, so 16 becomes 7. For 79927398713 the sum is 70, so it
     * is valid. An empty string sums to 0 and passes, and a non-digit character throws
     * NumberFormatException.
     */
    public static boolean isCreditCardNumberValidByLuhnAlgorithm(@NonNull String numberStr) {
        boolean isValid;

        int digit;
        int sum = 0;
        boolean multiplyByTwo = false;
        int length = numberStr.length();
        for (int i = length - 1; i >= 0; i--) {
            digit = Integer.parseInt(numberStr.substring(i, i + 1));
            if (multiplyByTwo) {
                digit *= 2;
                if (digit > 9) {
                    digit = digit % 10 + 1;
                }
            }
            sum += digit;
            multiplyByTwo = !multiplyByTwo;
        }
        isValid = (sum % 10 == 0);
        return isValid;
    }

    /**
     * Both numbers are parsed with the build locale's country as the default region, so local and
     * international forms of the same number compare equal. If either fails to parse, the error is
     * logged and the result is false.
     */
    public static boolean equalsPhoneIgnoreFormat(String phoneLeft, String phoneRight) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String countryCode = Configuration.getInstance().getBuildLocale().getCountry();
            PhoneNumber leftPhone = phoneUtil.parse(phoneLeft, countryCode);
            PhoneNumber rightPhone = phoneUtil.parse(phoneRight, countryCode);
            return leftPhone.equals(rightPhone);
        } catch (NumberParseException e) {
            ApplicationLog.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Swaps the two positions rather than moving one stop, then retypes by position: index 0 is
     * the pickup and the rest are drops. For example, [P, A, B] with 0 and 2 becomes [B, A, P]
     * with B as the pickup. An out-of-range index throws IndexOutOfBoundsException.
     */
    public static Booking reorderStops(Booking booking, int fromPosition, int toPosition) {
        List<BookingStop> stops = booking.getStops();
        Collections.swap(stops, fromPosition, toPosition);
        int i = 0;
        for (BookingStop stop : stops) {
            stop.setType(i == 0 ? BookingStop.StopType.PICKUP : BookingStop.StopType.DROP);
            i++;
        }
        return booking;
    }

    public static boolean isStopDeletionEnabled(List<BookingStop> list) {
        return list.size() > STOPS_MIN_COUNT;
    }

    /**
     * Stops, passport and references are checked in that order, and the first exception stops the
     * rest, so stop errors hide passport and reference errors.
     */
    public static void validateBooking(Booking booking) throws ValidationException {
        validateBookingStops(booking.getStops());
        validatePassport(booking);
        validateReferences(booking.getReferencesWithTypes());
    }

    /**
     * Passes when the provider does not require a passport. Otherwise the first passenger must
     * exist and have a non-blank passport.
     */
    public static void validatePassport(Booking booking) throws ValidationException {
        if (!propertiesProvider.isPassportRequired() || StringUtils.isNotBlank(booking.getFirstPassenger().getPassport())) {
            return;
        }
        throw new ValidationException.Builder().addCode(ValidationException.ERROR_PASSENGER_PASSPORT).build();
    }

    public static void validateCreditCardDate(Date currentDate, CreditCard creditCard) throws ValidationException {
        // A null card, or one with no expiration date, passes. A card expiring exactly at
        // currentDate still passes, because only an earlier expiry fails.
        if (creditCard != null && creditCard.getExpirationDate() != null && creditCard.getExpirationDate().before(currentDate)) {
            throw new ValidationException.Builder().addCode(ValidationException.ERROR_B_CC_EXP_DATE).build();
        }
    }

    /**
     * Resets the payment type to the filtered default. The card is replaced only for credit or
     * account payments, so other payment types keep whatever card the booking had.
     */
    public static void invalidateBookingMethodOfPayment(Booking booking, CreditCardManager creditCardManager) {
        PaymentType mop = getDefaultPaymentType();
        booking.setMethodOfPayment(mop);
        if (mop == PaymentType.CREDIT) {
            booking.setCreditCard(creditCardManager.getDefaultCreditCard());
        }
        if (mop == PaymentType.ACCOUNT_TYPE) {
            booking.setCreditCard(creditCardManager.getDefaultAccountCreditCard());
        }
    }

}
