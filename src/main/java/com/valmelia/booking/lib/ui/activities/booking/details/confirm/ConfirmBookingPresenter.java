/*
 * Drives the booking confirmation screen: it holds the booking being created or edited, fills the
 * view from it, applies each user edit to it and finally pays for, submits and stores it.
 * Collaborators arrive through init, attachPricePresenter and attachBookingDetailsPresenter, and
 * all three must run before attachBooking, because binding uses them at once. Edits that can
 * change the fare are pushed through bookingChangesSubject to the price presenter, and each
 * recalculated shadow booking it emits is copied back and redisplayed. Many user actions are also
 * published as ConfirmationEvent values for outside listeners. Confirming validates, may detour
 * through a card pre-authorisation screen, then runs payment, server creation and database storage
 * off the main thread.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.google.android.gms.maps.model.LatLng;
import com.judopay.Judo;
import com.judopay.model.Receipt;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.decorators.booking.CreditCardPolicy;
import com.valmelia.booking.lib.decorators.payment.IPaymentProcessor;
import com.valmelia.booking.lib.decorators.payment.PaymentCallback;
import com.valmelia.booking.lib.decorators.payment.PaymentProcessorFactory;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ReferenceValidationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.AirportTripType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingServiceWithResponseTime;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.model.PricingResult;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.merge.AddressCorrector;
import com.valmelia.booking.lib.services.merge.EverythingMerger;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.BookingServiceDao;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenFragment;
import com.valmelia.booking.lib.utils.DateUtilities;
import com.valmelia.booking.lib.utils.FlightUtils;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Every view update goes through getViewState() from MvpPresenter rather than through a direct
 * view reference, so the presenter never holds the view itself.
 */
@InjectViewState
public class ConfirmBookingPresenter extends MvpPresenter<ConfirmBookingView> {

    private static final String TAG = "ConfirmBookingPresenter";
    /**
     * Obtained once in the constructor and used for price, phone and date formatting; the static
     * FormatUtilities.getString calls handle plain resource strings.
     */
    private FormatUtilities formatUtilities;

    /**
     * The one booking this screen shows and edits in place; it is set only by attachBooking, and
     * nearly every handler below mutates it directly, so it must be attached before any click
     * handler runs.
     */
    Booking booking;

    private GetPricePresenter getPricePresenter;
    private BookingDetailsPresenter bookingDetailsPresenter;
    private CreditCardPolicy creditCardPolicy;
    private BookingDataBaseHelper bookingDataBaseHelper;
    private WsClient wsClient;
    private CreditCardManager creditCardManager;
    private SyncProcessor.SyncNotificator notificator;
    /**
     * Carries the booking to the price presenter, which bind subscribes to it; every emission asks
     * for a new price for the current booking state.
     */
    private PublishSubject<Booking> bookingChangesSubject;
    private BookingPropertiesProvider propertiesProvider;
    /**
     * Starts as the value given to attachBooking, then is overwritten by each shadow booking from
     * the price presenter and by a service change; when null, the pickup time selector is opened
     * with 0 minutes.
     */
    private ResponseTimeRange expectedArrivalTime;
    /**
     * Set by onBookingChanged and by the notes, booker and reference handlers, and never cleared
     * here; onBackPressed reads it only for bookings that already have a remote id.
     */
    private boolean wasBookingChanged;

    private LoginManager loginManager;
    /**
     * Stays null until the database returns a card; onPayByLoyaltyCardClicked reads its balance,
     * so that button is shown only once a card has been loaded.
     */
    private LoyaltyCard loyaltyCard;

    /**
     * A PublishSubject, so events sent before a listener subscribes through
     * getConfirmationObservable, including the one attachBooking sends, are not replayed to it.
     */
    private PublishSubject<ConfirmationEvent> confirmationSubject;

    /**
     * Tags published with each ConfirmationEvent so a listener can tell which screen action
     * produced it.
     */
    public enum ConfirmationEventType {
        EDIT_BOOKING,
        CONFIRMATION_OPEN,
        BOOK_CAR,
        ADD_EXTRAS,
        ADD_STOP,
        ADD_NOTES,
        EDIT_STOP,
        DELETE_STOP,
        CHANGE_PICKUP_TIME,
        CHANGE_MOP,
        CHANGE_SERVICE,
        CHANGE_REFERENCES,
        CHANGE_BOOKER,
        LINK_TO_PU,
        CANCEL_ORDER
    }

    /**
     * Immutable record of one screen action: its type, the presenter's booking at that moment, and
     * a short action text that several callers leave empty.
     */
    public class ConfirmationEvent {

        private ConfirmationEventType eventType;
        private Booking booking;
        private String action;

        public ConfirmationEvent(ConfirmationEventType eventType, Booking booking, String action) {
            this.eventType = eventType;
            this.booking = booking;
            this.action = action;
        }

        public ConfirmationEventType getEventType() {
            return eventType;
        }

        public String getAction() {
            return action;
        }

        public Booking getBooking() {
            return booking;
        }
    }

    /**
     * Both subjects are created here, before any attach call, so bind and the price presenter
     * subscription always have a subject to use.
     */
    public ConfirmBookingPresenter() {
        formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
        bookingChangesSubject = PublishSubject.create();
        confirmationSubject = PublishSubject.create();
    }

    /**
     * Pre-authorisation and payment failures are reported the same way: the receipt's message is
     * wrapped in a BookingException and shown as an error.
     */
    public void onPreAuthError(Receipt receipt) {
        showPaymentError(receipt);
    }

    public void onPaymentError(Receipt receipt) {
        showPaymentError(receipt);
    }

    private void showPaymentError(Receipt receipt) {
        getViewState().showError(new BookingException(receipt.getMessage()));
    }

    /**
     * Runs after the user accepts the pre-authorisation message; createJudo reads the booking's
     * credit card, so a card must already be set on the booking.
     */
    public void preAuthMessageOkClicked() {
        getViewState().openPreAuthScreen(createJudo(booking));
    }

    /**
     * Only stores the collaborators; it must be called before attachBooking, because binding
     * immediately reads propertiesProvider, bookingDataBaseHelper and loginManager.
     */
    public void init(CreditCardPolicy creditCardPolicy, BookingDataBaseHelper bookingDataBaseHelper,
                     WsClient wsClient, CreditCardManager creditCardManager, SyncProcessor.SyncNotificator notificator,
                     BookingPropertiesProvider propertiesProvider, LoginManager loginManager) {
        this.creditCardPolicy = creditCardPolicy;
        this.bookingDataBaseHelper = bookingDataBaseHelper;
        this.wsClient = wsClient;
        this.creditCardManager = creditCardManager;
        this.notificator = notificator;
        this.propertiesProvider = propertiesProvider;
        this.loginManager = loginManager;
    }

    /**
     * Stores the booking, binds the whole screen, then reports EDIT_BOOKING when the booking
     * already has a remote id, or CONFIRMATION_OPEN for a booking not yet sent.
     */
    public void attachBooking(Booking booking, ResponseTimeRange expectedArrivalTime) {
        this.booking = booking;
        this.expectedArrivalTime = expectedArrivalTime;
        bind();
        if(booking.getRemoteId() != null) {
            confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.EDIT_BOOKING, booking, ""));
        } else {
            confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.CONFIRMATION_OPEN, booking, ""));
        }
    }

    /**
     * Exposes events read-only, so listeners can observe but cannot push events themselves.
     */
    public Observable<ConfirmationEvent> getConfirmationObservable() {
        return confirmationSubject.asObservable();
    }

    /**
     * Populates the view, draws the route, then sends the first price request.
     */
    private void bind() {
        // The subscription has to exist before the first onNext on the next lines, because a
        // PublishSubject drops values emitted while nobody is subscribed.
        getPricePresenter.subscribe(bookingChangesSubject);
        populateConfirmBookingDetails(booking);
        loadRoute(booking);
        bookingChangesSubject.onNext(booking);
        getViewState().setPickupTimeEnabled(propertiesProvider.isPickupLaterEnabled());
    }

    /**
     * Fills every section from the booking; the loyalty card, references and extras availability
     * load asynchronously, so those parts of the view update later than the rest.
     */
    private void populateConfirmBookingDetails(Booking booking) {
        bookingDetailsPresenter.bindData(booking, true, expectedArrivalTime);
        handleAirportOption(booking);
        setToolbarText();
        populatePrice(booking);
        populateBookingExtras(booking, booking.getServiceRecord().isCourier());
        populateBookingReferences();
        loadAndPopulateLoyaltyCard();
    }

    /**
     * Loads the card on the io scheduler and applies it on the main thread; with no card the
     * pay-by-card button is hidden, and a load error is only logged.
     */
    private void loadAndPopulateLoyaltyCard() {
        bookingDataBaseHelper.loadLoyaltyCard().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(loyaltyCard -> {
                    if (loyaltyCard != null) {
                        this.loyaltyCard = loyaltyCard;
                        populateLoyaltyCardAmount(booking);
                    } else {
                        getViewState().setPayByLoyaltyCardVisible(false);
                    }
                }, error -> ApplicationLog.e(TAG, error.getLocalizedMessage()));
    }

    /**
     * The pay-by-loyalty-card button is shown only when a card is loaded and no loyalty amount is
     * applied yet; for example, an amount of 0 shows it and an amount of 5 hides it.
     */
    private void populateLoyaltyCardAmount(Booking booking) {
        bookingDetailsPresenter.populateLoyaltyCardAmount(booking, true);
        getViewState().setPayByLoyaltyCardVisible(loyaltyCard != null
                && this.booking.getLoyaltyCardAmount() <= 0);
    }

    /**
     * Reference types come from the database off the main thread; on failure an error is shown and
     * the references section is hidden.
     */
    private void populateBookingReferences() {
        bookingDataBaseHelper.getReferenceTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReferenceTypesLoaded, throwable -> {
                    getViewState().showError(new BookingException(throwable));
                    getViewState().setReferencesVisible(false);
                });
    }

    /**
     * References are shown only for a business profile and a non-empty type list. Existing
     * references are merged with the active types, and only an unconfirmed booking also gets
     * default values applied, so a confirmed booking keeps the values already on it.
     */
    private void onReferenceTypesLoaded(List<ReferenceType> referenceTypes) {
        List<Reference> references = booking.getReferences();
        if (CollectionUtils.isNotEmpty(referenceTypes) && loginManager.getCurrentUser().getProfile() == Profile.BUSINESS) {
            List<Reference> result;
            if(!booking.isConfirmed()) {
                result = BookingBusinessLogic.applyDefaultReferenceValue(
                        BookingBusinessLogic.mergeActiveReferences(references, referenceTypes));
            } else {
                result = BookingBusinessLogic.mergeActiveReferences(references, referenceTypes);
            }
            booking.setReferences(result);
            getViewState().showBookingReferences(result, true);
            getViewState().setReferencesVisible(true);
        } else {
            getViewState().setReferencesVisible(false);
        }
    }

    /**
     * The asynchronous part decides section visibility from whether any extras exist in the
     * database. A courier service shows the extras title, shows the section only when extras exist
     * and hides passengers; other services always show the section, with the title chosen by
     * extras availability.
     */
    private void populateBookingExtras(Booking booking, boolean isCourier) {
        bookingDataBaseHelper.getBookingExtras().map(CollectionUtils::isNotEmpty)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(isAvailable -> {
            getViewState().setAddExtrasVisible(isAvailable);
            bookingDetailsPresenter.showMoreVehiclesNoteIfNeeded(meetAndGreetAvailable(), isAvailable);
            if (isCourier) {
                getViewState().showPassengersAndExtrasTitle(FormatUtilities.
                        getString(R.string.title_booking_extras));
                getViewState().setPassengerAndExtrasSectionVisible(isAvailable);
            } else {
                getViewState().showPassengersAndExtrasTitle(FormatUtilities.
                        getString(isAvailable ? R.string.passengers_and_extras
                                : R.string.passengers));
                getViewState().setPassengerAndExtrasSectionVisible(true);
            }
            getViewState().setPassengersVisible(!isCourier);
        });
        // Shows the extras already on the booking at once; getBookingExtras' list is sorted and
        // joined one per line.
        List<BookingExtraValue> extras = booking.getBookingExtras();
        if (CollectionUtils.isNotEmpty(extras)) {
            Collections.sort(extras);
            getViewState().showBookingExtras(StringUtils.join(extras, "\n"));
            getViewState().setBookingExtrasVisible(true);
        } else {
            getViewState().setBookingExtrasVisible(false);
        }
    }

    /**
     * Meet-and-greet counts as available when the pickup stop is an airport or a station.
     */
    private boolean meetAndGreetAvailable() {
        BookingStop pickupStop = booking.getPickupStop();
        return pickupStop.isAirport() || pickupStop.isStation();
    }

    /**
     * A price is shown when a non-empty pricing result exists and its visibility is not
     * DO_NOT_SHOW, or whenever a loyalty amount above 0 is applied; otherwise the button label
     * carries no price.
     */
    private void populatePrice(Booking booking) {
        PricingResult pricingResult = booking.getPricingResult();
        if ((pricingResult != null && !pricingResult.isEmpty() && booking.getPriceVisibleType() != PriceVisibleType.DO_NOT_SHOW)
                || booking.getLoyaltyCardAmount() > 0) {
            String price = formatUtilities.formatPrice(booking, null);
            getViewState().showBookingPrice(
                    FormatUtilities.getString(R.string.book_car_with_price, price));
        } else {
            getViewState().showBookingPrice(FormatUtilities.getString(R.string.book_car_without_price));
        }
    }

    /**
     * The link-to-landing option is offered only for an airport pickup, with flight checks
     * enabled, when no flight number is set yet.
     */
    private void handleAirportOption(Booking booking) {
        BookingStop pickupStop = booking.getPickupStop();
        getViewState().showLandingOptionVisible(pickupStop != null &&
                pickupStop.isAirport() && propertiesProvider.isFlightCheckEnabled()
                && StringUtils.isEmpty(pickupStop.getFlightNumber()),
                FormatUtilities.getString(R.string.link_pickup_time_to_landing));
    }

    /**
     * Stores the price presenter and copies fields from every shadow booking it emits back onto
     * the presenter's booking; since the subscription reads the booking field, a booking must be
     * attached before the first emission arrives.
     */
    public ConfirmBookingPresenter attachPricePresenter(GetPricePresenter getPricePresenter) {
        this.getPricePresenter = getPricePresenter;
        getPricePresenter.getBookingChangesObservable().subscribe(shadowBooking -> {
            expectedArrivalTime = shadowBooking.getResponseTimeRange();
            booking.setPricingResult(shadowBooking.getPricingResult());
            booking.setPriceVisibleType(shadowBooking.getPriceVisibleType());
            booking.setLoyaltyCardAmount(shadowBooking.getLoyaltyCardAmount());
            // The late allowance is the number of minutes DateUtilities.diffInMinutes gives
            // between the shadow booking's pickup window end and start.
            booking.setLateAllowance(DateUtilities.diffInMinutes(shadowBooking.getPickupTo(), shadowBooking.getPickupFrom()));
            booking.setPickupFrom(shadowBooking.getPickupFromAsString());
            booking.setPickupTo(shadowBooking.getPickupToAsString());
            populatePrice(booking);
            populateLoyaltyCardAmount(booking);
            // Flight details are copied before the date and flight info is redisplayed, so the
            // view shows the updated landing data.
            updateFlightDetails(shadowBooking);
            showBookingDateAndFlightInfo();
        });
        return this;
    }

    /**
     * Copies the shadow booking's date and the flight fields of its attached stop, stop by stop;
     * both bookings must have an attached stop.
     */
    private void updateFlightDetails(Booking shadowBooking) {
        booking.setBookingDate(shadowBooking.getBookingDate());
        BookingStop attachedStop = booking.getAttachedStop();
        BookingStop shadowAttachedStop = shadowBooking.getAttachedStop();
        attachedStop.setFlightStatus(shadowAttachedStop.getFlightStatus());
        attachedStop.setFlightDelay(shadowAttachedStop.getFlightDelay());
        attachedStop.setHoldOffTime(shadowAttachedStop.getHoldOffTime());
        attachedStop.setDepartureAirport(shadowAttachedStop.getDepartureAirport());
        attachedStop.setScheduledLandingDate(shadowAttachedStop.getScheduledLandingDate());
        attachedStop.setScheduledArrivalDate(shadowAttachedStop.getScheduledArrivalDate());
        attachedStop.setMeetingPlaceNotes(shadowAttachedStop.getMeetingPlaceNotes());
    }


    public ConfirmBookingPresenter attachBookingDetailsPresenter(BookingDetailsPresenter bookingDetailsPresenter) {
        this.bookingDetailsPresenter = bookingDetailsPresenter;
        return this;
    }

    /**
     * Checks run in order: booking validation, the card policy, then a credit payment with no
     * stored cards raises ERROR_B_CREDIT_CARD_REQUIRED. The first failing check stops
     * confirmation.
     */
    public void onConfirmBookingClicked() {
        try {
            BookingBusinessLogic.validateBooking(booking);
            creditCardPolicy.check();
            if (booking.getMethodOfPayment() == PaymentType.CREDIT
                    && CollectionUtils.isEmpty(creditCardManager.getCreditCards())) {
                throw new ValidationException.Builder().addCode(ValidationException.ERROR_B_CREDIT_CARD_REQUIRED).build();
            }
            getViewState().onNoErrors();
            startBookingConfirmation();

        } catch (ValidationException e) {
            getViewState().showNonModalError(e);
            if (e instanceof ReferenceValidationException) {
                getViewState().showReferenceError(((ReferenceValidationException) e).getReferences());
            }
        }
    }

    /**
     * Builds the card payment request from the stored payment credentials and the booking's card;
     * it needs a credit card on the booking.
     */
    private Judo createJudo(Booking booking) {

        return new Judo.Builder()
                .setJudoId(propertiesProvider.getJudoId())
                .setApiSecret(propertiesProvider.getJudoSecret())
                .setApiToken(propertiesProvider.getJudoToken())
                .setEnvironment(
                        Configuration.getInstance().isJudoSandbox() ? 1 : 0)
                .setConsumerReference(booking.getCreditCard().getConsumerReference())
                .setCardToken(booking.getCreditCard().toCardToken())
                .setAmount(String.valueOf(booking.getPriceForPayment()))
                .setCurrency(FormatUtilities.getString(R.string.judo_currency))
                .build();
    }

    /**
     * Pre-authorisation is asked for only when all five checks hold: credit payment, 3-D Secure
     * enabled, a price above 0, no receipt yet, and no earlier credit booking stored for this
     * remote id. Otherwise the booking is confirmed straight away.
     */
    private void startBookingConfirmation() {
        if (booking.getMethodOfPayment() == PaymentType.CREDIT
                && propertiesProvider.is3dSecureEnabled()
                && booking.getPriceForPayment() > 0
                && StringUtils.isEmpty(booking.getReceiptId())
                && wasNotCreditCardBooking(booking)) {
            getViewState().showPreAuthMessage(FormatUtilities.getString(R.string.pre_auth_message));
        } else {
            confirmBooking();
        }
    }

    /**
     * A booking without a remote id, or one not found in the database, counts as not previously
     * paid by card and returns true; only a stored copy paid by CREDIT returns false.
     */
    private boolean wasNotCreditCardBooking(Booking booking) {
        if(booking.getRemoteId() == null) {
            return true;
        }
        Booking bookingByRemoteId = null;
        try {
            bookingByRemoteId = bookingDataBaseHelper.getBookingByRemoteId(booking.getRemoteId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(bookingByRemoteId == null) {
            return true;
        } else {
            return bookingByRemoteId.getMethodOfPayment() == PaymentType.CREDIT ? false : true;
        }
    }

    /**
     * Shows progress on the main thread, then runs the confirmation off it. Payment goes first, so the booking is only
     * sent to the server once the processor reports it paid. A failed payment skips every later
     * step. The steps after createBooking work on the booking the server returns, not on the
     * presenter's own booking.
     */
    private void confirmBooking() {
        Observable.just(booking)
                .doOnNext(booking1 -> getViewState().showProgress())
                .observeOn(Schedulers.io())
                .flatMap(booking1 -> getInitializedPaymentProcessor(booking1.getMethodOfPayment()))
                .flatMap(new Func1<IPaymentProcessor, Observable<Booking>>() {
                    @Override
                    public Observable<Booking> call(IPaymentProcessor iPaymentProcessor) {
                        // Turns the processor's callback into an Observable: onPaid passes the
                        // paid booking down the chain, and onFail ends it with the error.
                        return Observable.create(subscriber -> {
                            iPaymentProcessor.initialize(new PaymentCallback() {
                                @Override
                                public void onPaid(Booking booking) {
                                    subscriber.onNext(booking);
                                }

                                @Override
                                public void onFail(BookingException e) {
                                    subscriber.onError(e);
                                }
                            });
                            // Pay is called only after initialize has registered the callback, so
                            // the processor's outcome always has somewhere to go.
                            iPaymentProcessor.pay(booking);
                        });
                    }
                })
                .map(booking -> clearCreditCardIfNeeded(booking))
                .map(booking -> setPassengersStopIds(booking))
                .map(booking -> prepareReferences(booking))
                .map(booking -> correctStopIDs(booking))
                .map(booking -> correctAirportDate(booking))
                .flatMap(booking -> Observable.fromCallable(
                        () -> wsClient.createBooking(booking)))
                .map(this::correctStopAliases)
                .map(this::saveCreditCard)
                .map(this::setReceiptId)
                .flatMap(booking -> saveBookingToDatabase(booking))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booking -> {
                    confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.BOOK_CAR,
                            booking, ""));
                    getViewState().openConfirmedBooking(booking);
                }, e -> {
                    getViewState().hideProgress();
                    if (e instanceof ValidationException && ((ValidationException) e).getCode() == ValidationException.ERROR_B_CREDIT_CARD_REQUIRED) {
                        getViewState().openAddCreditCardActivity();
                    } else {
                        getViewState().showError(new BookingException(e));
                    }
                });
    }

    /**
     * Copies the receipt id from the presenter's booking, where the payment handlers stored it,
     * onto the booking returned by the server, so that the stored booking carries it.
     */
    private Booking setReceiptId(Booking booking) {
        booking.setReceiptId(this.booking.getReceiptId());
        return booking;
    }

    /**
     * Runs before the server call and corrects the client address IDs of the stops through
     * AddressCorrector and SpecialAddressProvider.
     */
    private Booking correctStopIDs(Booking booking) {
        AddressCorrector addressIdCorrector = new AddressCorrector(new SpecialAddressProvider(bookingDataBaseHelper));
        addressIdCorrector.correctClientAddressIDs(booking.getStops());
        return booking;
    }

    /**
     * Only an airport pickup is changed. For an unconfirmed booking the hold-off time and flight
     * delay are added: a 14:00 date with 15 minutes hold-off and a 20 minute delay becomes 14:35.
     * A confirmed booking keeps its date.
     */
    private Booking correctAirportDate(Booking booking) {
        if (booking.getPickupStop().isAirport()) {
            Calendar pickupTimeCalendar = Calendar.getInstance();
            pickupTimeCalendar.setTime(booking.getBookingDate().getDate());
            if (!booking.isConfirmed()) {
                pickupTimeCalendar.add(Calendar.MINUTE, booking.getHoldOffTime());
                pickupTimeCalendar.add(Calendar.MINUTE, booking.getPickupStop().getFlightDelay());
            }
            booking.setBookingDate(new BookingDate(pickupTimeCalendar.getTime()));
        }
        return booking;
    }

    /**
     * Runs on the booking the server returned and corrects the aliases of its stops.
     */
    @NonNull
    private Booking correctStopAliases(Booking booking) {
        AddressCorrector addressCorrector = new AddressCorrector(new SpecialAddressProvider(bookingDataBaseHelper));
        addressCorrector.correctAliases(booking.getStops());
        return booking;
    }

    /**
     * The database write runs inside fromCallable, so it stays on the io scheduler and a failure
     * reaches the chain's error handler.
     */
    @NonNull
    private Observable<Booking> saveBookingToDatabase(Booking booking) {
        return Observable.fromCallable(() -> {
            bookingDataBaseHelper.createOrUpdateBooking(booking);
            return booking;
        });
    }

    private Booking saveCreditCard(Booking booking) {
        saveCreditCardFromBooking(booking);
        return booking;
    }

    /**
     * Checks and changes the presenter's booking, not the parameter: when the payment method is
     * not CREDIT its card is cleared, and the passed booking is returned as it came.
     */
    private Booking clearCreditCardIfNeeded(Booking booking) {
        if (this.booking.getMethodOfPayment() != PaymentType.CREDIT) {
            this.booking.setCreditCard(null);
        }
        return booking;
    }

    /**
     * Every passenger gets the pickup stop's remote id as pickup and the last drop's remote id as
     * drop; this needs a pickup stop and a last drop.
     */
    @NonNull
    private Booking setPassengersStopIds(Booking booking) {
        for (Passenger passenger: booking.getPassengers()){
            passenger.setPickup(booking.getPickupStop().getRemoteId());
            passenger.setDrop(booking.getLastDrop().getRemoteId());
        }
        return booking;
    }

    /**
     * Builds a new Booking from the given one and, when it has references, replaces them with a
     * new list that keeps only references whose value is not empty; for example, values "A1", ""
     * and "B2" leave two.
     */
    @NonNull
    private Booking prepareReferences(Booking booking) {
        booking = new Booking(booking);
        if (CollectionUtils.isNotEmpty(booking.getReferences())) {
            List<Reference> list = new LinkedList<>();
            for (Reference reference : booking.getReferences()) {
                if (StringUtils.isNotEmpty(reference.getValue())) {
                    list.add(reference);
                }
            }
            booking.setReferences(list);
        }
        return booking;
    }

    /**
     * Same checks and error display as onConfirmBookingClicked but without the card checks; the
     * result is used here only to refresh the error state after a booker edit.
     */
    @NonNull
    private Boolean validateBooking(Booking booking) {
        try {
            BookingBusinessLogic.validateBooking(booking);
            getViewState().onNoErrors();
            return true;
        } catch (ValidationException e) {
            getViewState().showNonModalError(e);
            if (e instanceof ReferenceValidationException) {
                getViewState().showReferenceError(((ReferenceValidationException) e).getReferences());
            }
            return false;
        }
    }

    /**
     * Saves only a card flagged for saving, then broadcasts notification 16 (CONTACT_MASK).
     */
    private void saveCreditCardFromBooking(Booking booking) {
        CreditCard creditCard = booking.getCreditCard();
        if (creditCard != null && creditCard.isSave()) {
            creditCardManager.saveCreditCard(creditCard);
            notificator.sendBroadcastNotification(EverythingMerger.CONTACT_MASK);
        } else {
            // Reached when the booking has no card or its card is not flagged for saving.
            ApplicationLog.w(TAG, "can't save credit card");
        }
    }

    /**
     * The processor is chosen by payment type inside fromCallable, so the factory runs on the
     * chain's io scheduler.
     */
    private Observable<IPaymentProcessor> getInitializedPaymentProcessor(PaymentType paymentType) {
        return Observable.fromCallable(() -> new PaymentProcessorFactory().getPaymentProcessor(paymentType));
    }

    public void onBookingServiceClick() {
        loadAndShowBookingServices();
    }

    /**
     * Services are read and sorted off the main thread, then shown in the selector together with
     * the current booking.
     */
    private void loadAndShowBookingServices() {
        Observable.fromCallable(() -> {
            return getSortedServices();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookingServices -> getViewState().showBookingServicesSelector(booking, bookingServices));
    }

    /**
     * Queries active services through the BookingServiceDao cast and sorts them with the default
     * service handling; a database error is logged and an empty list is returned.
     */
    private List<BookingService> getSortedServices() {
        List<BookingService> list = new ArrayList<>();
        try {
            list = ((BookingServiceDao) bookingDataBaseHelper.getDao(BookingService.class)).queryActiveServices();
            BookingBusinessLogic.sortServicesWithDefault(list);
        } catch (SQLException e) {
            ApplicationLog.e(PickupScreenFragment.class.getName(), e.getMessage(), e);
        }
        return list;
    }

    public void onExtrasClick() {
        getViewState().openExtrasSelector(booking);
    }

    /**
     * When the booking's notes are blank, which includes null and whitespace, the last notes
     * stored for the pickup address are offered instead.
     */
    public void onBookingNotesClick() {
        String notes = booking.getAdditionalInstructions();
        if(StringUtils.isBlank(notes)) {
            notes = bookingDataBaseHelper.getLastNotesForPickup(booking.getPickupStop().getAddress());
        }
        getViewState().openNotesEditor(notes);
    }

    /**
     * Notes only mark the booking changed and refresh the notes views; they are not pushed to the
     * price presenter, so they never ask for a new price.
     */
    public void onNotesEdited(String notes) {
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.ADD_NOTES, booking, ""));
        wasBookingChanged = true;
        booking.setAdditionalInstructions(notes);
        getViewState().showBookingNotes(booking.getAdditionalInstructions());
        bookingDetailsPresenter.populateAddStopOrNotes(booking, true);
    }

    /**
     * Each selected BookingExtra is wrapped as a BookingExtraValue, replacing the earlier extras,
     * and the new set is repriced through onBookingChanged.
     */
    public void onExtrasSelected(ArrayList<BookingExtra> result) {
        List<BookingExtraValue> list = new ArrayList<>(result.size());
        for (BookingExtra extra : result) {
            list.add(new BookingExtraValue(extra));
        }
        booking.setBookingExtras(list);
        showBookingExtras(booking.getBookingExtras());
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.ADD_EXTRAS, booking, "Extras changed"));
        onBookingChanged();
    }

    /**
     * Sorts the list in place and shows it one extra per line, or hides the extras row when the
     * list is null or empty.
     */
    private void showBookingExtras(List<BookingExtraValue> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            Collections.sort(list);
            getViewState().showBookingExtras(StringUtils.join(list, "\n"));
            getViewState().setBookingExtrasVisible(true);
        } else {
            getViewState().setBookingExtrasVisible(false);
        }
    }

    /**
     * The single path that asks the price presenter for a new price, and it also marks the booking
     * as edited for onBackPressed.
     */
    private void onBookingChanged() {
        bookingChangesSubject.onNext(booking);
        wasBookingChanged = true;
    }

    /**
     * Choosing a plain pickup time first detaches the flight, then opens the selector without
     * flight information.
     */
    public void onPickupTimeClick() {
        booking.detachFlight();
        openPickupTimeScreen(false);
    }

    /**
     * If the trip type is unchanged, the existing attached stop gets the flight data. If it
     * changed, all stops are removed and a new airport stop is created with the stop type
     * FlightUtils gives for the new trip type.
     */
    public void onTransferDetailsSelected(Date landingDate, String flight, Address airport,
                                          String departureAirport, AirportTripType selectedTripType) {
        boolean tripTypeChanged = selectedTripType != booking.getTripType();
        BookingStop attachedStop;
        if (!tripTypeChanged) {
            attachedStop = booking.getAttachedStop();
        } else {
            booking.removeStops();
            attachedStop = BookingBusinessLogic.createStop(booking, new AddressPlace(airport), FlightUtils.getStopType(selectedTripType));
        }
        booking.setTripType(selectedTripType);
        attachedStop.setFlightNumber(flight);
        attachedStop.setScheduledLandingDate(landingDate);
        attachedStop.setDepartureAirport(departureAirport);
        // The booking date becomes the landing date the user entered.
        booking.setBookingDate(new BookingDate(landingDate));
        attachedStop.merge(new AddressPlace(airport));
        // For a departure, the stop notes are filled from the template with the flight number and
        // the landing date formatted with its time zone.
        if (selectedTripType == AirportTripType.DEPARTURE) {
            attachedStop.setNotes(FormatUtilities.getString(R.string.stop_note_template,
                    flight, formatUtilities.formatDateWithTimeZone(landingDate, true)));
        }
        showBookingDateAndFlightInfo();
        // After a trip type change the booking lacks its other stop, so pricing waits until the
        // missing stop selector returns through onMissingStopSelected; 1 is passed for ARRIVAL and
        // 0 otherwise.
        if (tripTypeChanged) {
            getViewState().openAddMissingStopSelector(booking, null,
                    selectedTripType == AirportTripType.ARRIVAL ? 1 : 0);
        } else {
            onBookingChanged();
        }
    }

    /**
     * When linked to a landing, the pickup stop gets the flight, hold-off and departure airport,
     * with both scheduled landing and arrival dates set to the chosen date. When not linked, those
     * flight fields are cleared.
     */
    public void onPickupTimeSelected(BookingDate bookingDate, int holdOff,
                                     boolean isLinkToLandingChecked, String flight, String departureAirport, Address pickupPlace) {
        BookingStop attachedStop = booking.getPickupStop();
        if (isLinkToLandingChecked) {
            confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.LINK_TO_PU, booking, "Link to PU"));
            attachedStop.setFlightNumber(flight);
            attachedStop.setHoldOffTime(holdOff);
            attachedStop.setScheduledLandingDate(bookingDate.getDate());
            attachedStop.setScheduledArrivalDate(bookingDate.getDate());
            attachedStop.setDepartureAirport(departureAirport);
            if (pickupPlace != null) {
                attachedStop.merge(new AddressPlace(pickupPlace));
            }
        } else {
            confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.CHANGE_PICKUP_TIME, booking, "PU time change"));
            attachedStop.setFlightNumber(null);
            attachedStop.setHoldOffTime(null);
            attachedStop.setScheduledLandingDate(null);
            attachedStop.setScheduledArrivalDate(null);
        }
        booking.setBookingDate(bookingDate);
        showBookingDateAndFlightInfo();
        // The option reads unlink once a flight number is set and link otherwise; it is shown only
        // for an airport pickup with flight checks enabled.
        String label = FormatUtilities.getString(StringUtils.isEmpty(attachedStop.getFlightNumber()) ?
                R.string.link_pickup_time_to_landing :
                R.string.unlink_pickup_time_to_landing);
        getViewState().showLandingOptionVisible(attachedStop.isAirport()
                && propertiesProvider.isFlightCheckEnabled(), label);
        onStopsChanged();
    }

    /**
     * Redraws the pickup time with the hold-off and expected arrival, the flight information and
     * the pickup location from the current booking.
     */
    public void showBookingDateAndFlightInfo() {
        bookingDetailsPresenter.showNewBookingPickupTime(booking.getBookingDate(), booking.getHoldOffTime(),
                expectedArrivalTime);
        bookingDetailsPresenter.showFlightInformation(booking);
        bookingDetailsPresenter.populatePickupLocation(booking);
    }

    /**
     * The editor works with the total passenger count, which is additional passengers plus the
     * booker, capped by the service's seat count.
     */
    public void onPassengersClick() {
        getViewState().openPassengersEditor(booking.getAdditionalPassengers() + 1, booking.getServiceRecord().getMaxSeats());
    }

    /**
     * pos is the total count picked in the editor, so pos 3 stores 2 additional passengers.
     */
    public void onAdditionalPassengersSelect(int pos) {
        booking.setAdditionalPassengers(pos - 1);
        getViewState().showBookingPassengers(booking.getAdditionalPassengers() + 1);
        onBookingChanged();
    }

    public void onBookerClick() {
        getViewState().openBookerEditor(booking.getFirstPassenger());
    }

    /**
     * The edited booker is added to the passengers and shown, then the booking is validated again
     * so errors shown earlier are updated or cleared.
     */
    public void onBookerEdited(Passenger booker) {
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.CHANGE_BOOKER, booking, ""));
        wasBookingChanged = true;
        booking.addPassenger(booker);
        getViewState().showBooker(booker.getFullName(),
                formatUtilities.formatPhone(booker.getPhone()),
                booker.getEmail());
        bookingDetailsPresenter.showPassport(true, booker.getPassport());
        validateBooking(booking);
    }

    /**
     * While dragging, only the order and the stop list are refreshed; repricing and the route wait
     * for onDragStopsCompleted.
     */
    public void onDraggingStops(int startPosition, int targetPosition) {
        BookingBusinessLogic.reorderStops(booking, startPosition, targetPosition);
        getViewState().showBookingStops(this.booking.getStops(), BookingBusinessLogic.isStopDeletionEnabled(this.booking.getStops()));
    }

    public void onDragStopsCompleted() {
        onStopsChanged();
    }

    /**
     * The event is published before removal, so it carries the booking as it was before the stop
     * went.
     */
    public void onStopDeleted(int position) {
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.DELETE_STOP, booking, "Remove stop"));
        BookingBusinessLogic.removeStop(booking, booking.getStops().get(position));
        onStopsChanged();
    }

    /**
     * Flags the stops as changed before the booking is pushed for repricing, clears the old route
     * before reloading it, and then refreshes the date, airport option and extras, which depend on
     * the stops.
     */
    private void onStopsChanged() {
        getViewState().showBookingStops(booking.getStops(), BookingBusinessLogic.isStopDeletionEnabled(booking.getStops()));
        getPricePresenter.setStopsChanged(true);
        onBookingChanged();
        getViewState().clearRoute();
        loadRoute(booking);
        showBookingDateAndFlightInfo();
        handleAirportOption(booking);
        populateBookingExtras(booking, booking.getServiceRecord().isCourier());
    }

    public void onMethodOfPaymentClick() {
        getViewState().openMethodOfPaymentSelector(new PaymentMethod(booking.getMethodOfPayment(),
                booking.getCreditCard()));
    }

    /**
     * Stores the chosen payment type and card together, shows them and asks for a new price.
     */
    public void onMethodOfPaymentSet(PaymentMethod paymentMethod) {
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.CHANGE_MOP, booking, "MOP changed"));
        booking.setMethodOfPayment(paymentMethod.getPaymentType());
        booking.setCreditCard(paymentMethod.getCreditCard());
        bookingDetailsPresenter.showPaymentData(new PaymentMethod(booking.getMethodOfPayment(),
                        booking.getCreditCard()), true, booking.isConfirmed());
        onBookingChanged();
    }

    /**
     * The selector gets the next one-based position, so a booking with 2 stops opens it at 3.
     */
    public void onAddStopClick() {
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.ADD_STOP, booking, "Stop add"));
        getViewState().openStopSelector(booking, null, booking.getStops().size() + 1, true);
    }

    /**
     * A stop picked from the add-stop selector is always created as a DROP.
     */
    public void onStopSelected(Place place) {
        BookingBusinessLogic.createStop(booking, place, BookingStop.StopType.DROP);
        onStopsChanged();
    }

    /**
     * For a DEPARTURE trip the picked place becomes a PICKUP stop; for any other trip type it
     * becomes a DROP.
     */
    public void onMissingStopSelected(Place place) {
        BookingStop.StopType stopType = booking.getTripType() == AirportTripType.DEPARTURE
                ? BookingStop.StopType.PICKUP : BookingStop.StopType.DROP;
        BookingBusinessLogic.createStop(booking, place, stopType);
        onStopsChanged();
    }

    /**
     * The selector receives a one-based position, so list index 0 is shown as stop 1.
     */
    public void onStopItemClicked(int pos) {
        BookingStop bookingStop = booking.getStops().get(pos);
        getViewState().openStopSelector(booking, bookingStop, pos + 1, false);
    }

    public void onReferenceItemClick(int position) {
        getViewState().openReferenceSelector(booking.getReferences().get(position));
    }

    /**
     * Both completion handlers store the receipt id and call confirmBooking directly, skipping the
     * pre-authorisation check in startBookingConfirmation.
     */
    public void onPaymentCompleted(Receipt receipt) {
        booking.setReceiptId(receipt.getReceiptId());
        confirmBooking();
    }

    public void onPreAuthCompleted(Receipt receipt) {
        booking.setReceiptId(receipt.getReceiptId());
        confirmBooking();
    }

    /**
     * Only the value of the reference with the same type is replaced; a reference of that type
     * must already be in the booking's list. The change is not repriced.
     */
    public void onReferenceUpdated(Reference reference) {
        List<Reference> references = booking.getReferences();
        Reference existingReference = BookingBusinessLogic.findReferenceForType(references, reference.getReferenceType());
        existingReference.setValue(reference.getValue());
        getViewState().showBookingReferences(references, false);
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.CHANGE_REFERENCES, booking, "Refferences add'"));
        wasBookingChanged = true;
    }

    /**
     * The stop to update is found by remote id, with two null ids counting as equal; it takes the
     * new place and loses its flight link before everything is refreshed.
     */
    public void onStopChanged(Place place, BookingStop shadowStop) {
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.EDIT_STOP, booking, "Stop change"));
        BookingStop stopToUpdate = CollectionUtils.find(booking.getStops(), stop -> ObjectUtils.equals(stop.getRemoteId(), shadowStop.getRemoteId()));
        stopToUpdate.merge(place);
        stopToUpdate.detachFlight();
        onStopsChanged();
    }

    /**
     * Stop markers are always drawn; the route is requested only when route display is enabled, by
     * sending each stop's latitude and longitude in stop order.
     */
    private void loadRoute(Booking booking) {
        handleStopPoints(booking);
        if (propertiesProvider.isDisplayRoute()) {
            List<BookingStop> stops = booking.getStops();
            List<RoutePointRecord> list = new ArrayList<>(stops.size());
            for (BookingStop stop : stops) {
                list.add(new RoutePointRecord(stop.getLatitude(), stop.getLongitude()));
            }
            wsClient.findRoute(list).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(routePointRecords -> {
                        List<LatLng> routePoints = new ArrayList<>(booking.getStops().size());
                        for (RoutePointRecord routePointRecord : routePointRecords) {
                            routePoints.add(new LatLng(routePointRecord.lat, routePointRecord.lng));
                        }
                        // The returned points are drawn as the route, with an empty list passed as
                        // the first argument.
                        getViewState().showBookingRoute(Collections.emptyList(), routePoints);
                    }, throwable -> {
                        getViewState().showError(new BookingException(throwable));
                    });
        }
    }

    /**
     * A courier service sets additional passengers to 0; any other service updates the count and
     * shows it. Extras, booker details, response time and pickup time are refreshed before
     * repricing.
     */
    public void onBookingServiceSelected(BookingServiceWithResponseTime bookingServiceResponseTime) {
        confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.CHANGE_SERVICE, booking, "Service changed"));
        BookingService bookingService = bookingServiceResponseTime.getBookingService();
        booking.setServiceRecord(bookingService);
        if (bookingService.isCourier()) {
            booking.setAdditionalPassengers(0);
        } else {
            booking.updateAdditionalPassengers();
            getViewState().showBookingPassengers(booking.getAdditionalPassengers() + 1);
        }
        populateBookingExtras(booking, bookingService.isCourier());
        bookingDetailsPresenter.updateBookerDetailsVisibility(booking);
        expectedArrivalTime = bookingServiceResponseTime.getResponseTimeRange();
        getViewState().showBookingService(bookingService.getFilteredServiceName(), bookingService.getDescription());
        bookingDetailsPresenter.showNewBookingPickupTime(booking.getBookingDate(), booking.getHoldOffTime(),
                expectedArrivalTime);
        onBookingChanged();
    }

    public void onPassengerFooterClick() {
        getViewState().performCall();
    }

    /**
     * The toolbar text is cleared while a dialog is attached and restored by onDetachDialog.
     */
    public void onAttachDialog() {
        setToolbarText(null);
    }

    public void onDetachDialog() {
        setToolbarText();
    }

    /**
     * A booking without a remote id shows the new booking title; otherwise the title includes the
     * remote id.
     */
    private void setToolbarText() {
        setToolbarText(booking.getRemoteId() == null ? FormatUtilities.getString(R.string.new_booking)
                : FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
    }

    public void setToolbarText(String text) {
        getViewState().setToolbarText(text);
    }

    /**
     * A booking never sent is cancelled with a CANCEL_ORDER event; an existing booking asks to
     * revert only if it was changed, and otherwise simply closes.
     */
    public void onBackPressed() {
        if(booking.getRemoteId() == null) {
            confirmationSubject.onNext(new ConfirmationEvent(ConfirmationEventType.CANCEL_ORDER, booking, ""));
            getViewState().cancel();
        } else if (wasBookingChanged){
            getViewState().showRevertChangesBookingDialog(booking);
        } else {
            getViewState().cancel();
        }
    }

    /**
     * The total passed is the price before the loyalty deduction: a total of 40 with 10 applied
     * passes 50.
     */
    public void onLoyaltyCardAmountClicked() {
        getViewState().openPayByLoyaltyCardScreen(loyaltyCard, booking.getLoyaltyCardAmount(),
                booking.getTotalPrice() + booking.getLoyaltyCardAmount());
    }

    /**
     * The suggested amount is the smaller of the visible price and the card balance, so a price of
     * 30 with a balance of 12 suggests 12.
     */
    public void onPayByLoyaltyCardClicked() {
        getViewState().openPayByLoyaltyCardScreen(loyaltyCard, Math.min(booking.getVisiblePrice(),
                loyaltyCard.getBalance()), booking.getTotalPrice() + booking.getLoyaltyCardAmount());
    }

    /**
     * The old amount is added back and the new one subtracted: a total of 50 with 10 applied,
     * updated to 20, becomes 40. The estimated price is adjusted the same way only when it is set.
     */
    public void onLoyaltyCardAmountUpdated(double amount) {
        double oldLoyaltyCardAmount = booking.getLoyaltyCardAmount();
        Double totalPrice = booking.getTotalPrice() + oldLoyaltyCardAmount - amount;
        Double estimatedPrice = booking.getEstimatedPrice();
        if (estimatedPrice != null) {
            estimatedPrice = estimatedPrice + oldLoyaltyCardAmount - amount;
            booking.setEstimatedPrice(estimatedPrice);
        }
        booking.setTotalPrice(totalPrice);
        booking.setLoyaltyCardAmount(amount);
        populateLoyaltyCardAmount(booking);
        onBookingChanged();
    }

    /**
     * An airport transfer opens the transfer details with the attached stop's flight; any other
     * booking opens the pickup time selector with flight information.
     */
    public void onFlightDetailsClicked() {
        if (booking.isAirportTransfer()) {
            getViewState().openTransferDetailsScreen(booking.getAttachedStop().getFlightNumber(),
                    booking.getAttachedStop().getScheduledArrivalDate());
        } else {
            openPickupTimeScreen(true);
        }
    }

    /**
     * The expected arrival is passed in whole minutes from the response time, or 0 when no range
     * is known.
     */
    private void openPickupTimeScreen(boolean showFlightInfo) {
        int expectedArrivalTimeMinutes = expectedArrivalTime != null
                ? expectedArrivalTime.getResponseTime().intValue() : 0;
        getViewState().
                openPickupTimeSelector(booking.getBookingDate(), booking.getPickupStop(), expectedArrivalTimeMinutes,
                booking.getServiceRecord().getRemoteId(), showFlightInfo, booking.getPickupStop().getDepartureAirport());
    }

    /**
     * One map marker per stop, in stop order, from each stop's latitude and longitude.
     */
    private void handleStopPoints(Booking booking) {
        List<LatLng> list = new ArrayList<>(booking.getStops().size());
        for (BookingStop stop : booking.getStops()) {
            list.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
        }
        getViewState().showStopsOnMap(list);
    }

    /**
     * An already linked booking is unlinked first, keeping its current date, and the pickup time
     * selector with flight information opens in both cases.
     */
    public void onLinkToLandingClick() {
        if(booking.isAttachedToFlight()) {
            onPickupTimeSelected(booking.getBookingDate(), 0,
                    false, null, "", null);
        }
        openPickupTimeScreen(true);
    }
}
