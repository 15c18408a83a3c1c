/*
 * Drives the booking details screen by pushing each section of a Booking into the view state:
 * stops, passenger count, service, booker, passport, flight, pickup time, notes, payment,
 * confirmation note, pickup location and loyalty amounts. init must run first, because the helpers
 * dereference the properties provider, formatter and login manager it stores without null checks.
 * bindData is the main entry point and calls most of the other methods in a fixed order. The
 * updateBooking / newBooking flag separates an editable booking still being made from an existing
 * one, and it decides which controls appear and how pickup time, payment and loyalty are rendered.
 * The bound booking is kept so onPickupLocationClicked can use it later.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import android.text.Html;
import android.text.Spanned;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.AirportTripType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.JobWorkflowType;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

@InjectViewState
public class BookingDetailsPresenter extends MvpPresenter<BookingDetailsView> {
    /**
     * A response time of zero means none was set, so the pickup-time helpers fall back to showing
     * the booking date instead of a minutes window.
     */
    private static final int NO_RESPONSE_TIME = 0;
    private static final int NO_EXPECTED_ARRIVAL_TIME = -1;

    private BookingPropertiesProvider propertiesProvider;
    private FormatUtilities formatUtilities;
    private LoginManager loginManager;
    /**
     * Last booking passed to bindData; it stays null until then, so onPickupLocationClicked needs
     * bindData to have run first.
     */
    private Booking booking;

    /**
     * Must be called before bindData or any public show method, since none of these dependencies
     * are checked for null.
     */
    public void init(BookingPropertiesProvider propertiesProvider, FormatUtilities formatUtilities, LoginManager loginManager) {
        this.propertiesProvider = propertiesProvider;
        this.formatUtilities = formatUtilities;
        this.loginManager = loginManager;
    }

    public void bindData(Booking booking, boolean updateBooking) {
        bindData(booking, updateBooking, null);
    }

    /**
     * The booking is stored before anything is shown. A null responseTime only matters for new
     * bookings whose own response time is unset; showNewBookingPickupTime then counts minutes from
     * now until the booking date.
     */
    public void bindData(Booking booking, boolean updateBooking, ResponseTimeRange responseTime) {
        this.booking = booking;
        showStops(booking);
        ApplicationLog.setInnerProperty("booking_reference", String.valueOf(booking.getRemoteId()));
        // Additional passengers plus the booker, so 2 additional passengers display as 3.
        getViewState().showBookingPassengers(booking.getAdditionalPassengers() + 1);
        // The airport flight-number workflow hides the service row entirely; every other workflow
        // shows the service name and description.
        if (booking.getJobWorkflowType() == JobWorkflowType.AIRPORT_FLIGHT_NUMBER) {
            getViewState().setServiceVisible(false);
        } else {
            getViewState().setServiceVisible(true);
            getViewState().showBookingService(booking.getServiceName(), booking.getServiceDescription());
        }
        // With no passenger on the booking, the logged-in user is shown as booker and the passport
        // row is hidden. This path needs getCurrentUser to return a user.
        Passenger passenger = booking.getFirstPassenger();
        if (passenger != null) {
            getViewState().showBooker(passenger.getFullName(), formatUtilities.formatPhone(passenger.getPhone()), passenger.getEmail());
            showPassport(updateBooking, passenger.getPassport());
        } else {
            UserDetails userDetails = loginManager.getCurrentUser();
            getViewState().showBooker(userDetails.getName(), formatUtilities.formatPhone(userDetails.getPhone()), userDetails.getEmail());
            getViewState().setPassportVisible(false);
        }

        showFlightInformation(booking);
        showPickupTime(booking, updateBooking, responseTime);
        getViewState().showBookingNotes(booking.getAdditionalInstructions());
        // The dividers, more-vehicles note, add-stop/notes area and detail editing are switched on
        // only while the booking is being edited.
        getViewState().setDividersVisible(updateBooking);
        getViewState().setMoreVehiclesNoteVisibility(updateBooking);
        getViewState().setAddStopOrNotesVisible(updateBooking);
        getViewState().setBookingDetailsEnabled(updateBooking);
        // Payment type and card are wrapped together. The confirmed flag decides whether a prepaid
        // method gets a suffix or has changing it disabled.
        showPaymentData(new PaymentMethod(booking.getMethodOfPayment(), booking.getCreditCard()), updateBooking, booking.isConfirmed());
        populateAddStopOrNotes(booking, updateBooking);
        getViewState().setBookingDetailsEnabled(updateBooking);
        showConfirmationNote(booking);
        populatePickupLocation(booking);
        populateLoyaltyCardAmount(booking, updateBooking);
        // Courier services hide the booker block, and this call also overrides the booker data
        // shown above.
        updateBookerDetailsVisibility(booking);
    }

    /**
     * Requires the booking to have a service record; courier records hide the booker details.
     */
    public void updateBookerDetailsVisibility(Booking booking) {
        getViewState().setBookerDetailsVisible(!booking.getServiceRecord().isCourier());
    }

    /**
     * If the meet-and-greet string is non-empty and both flags are set, that message is shown.
     * Otherwise a phone message is picked by onlyMoreVehiclesEnabled, and the note is hidden when
     * it is empty.
     */
    public void showMoreVehiclesNoteIfNeeded(boolean meetAndGreet, boolean onlyMoreVehiclesEnabled) {
        if (isNotEmpty(FormatUtilities.getString(R.string.booking_meet_and_greet)) && meetAndGreet && onlyMoreVehiclesEnabled) {
            getViewState().setMoreVehiclesNoteVisibility(true);
            getViewState().setMoreVehiclesNoteMessage(FormatUtilities.getString(R.string.booking_meet_and_greet));
        } else {
            int resId = onlyMoreVehiclesEnabled
                    ? R.string.booking_more_vehicles_note
                    : R.string.booking_more_vehicles_note_no_exras;
            FormatUtilities format = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
            String text = format.getMessageWithPhone(resId);
            getViewState().setMoreVehiclesNoteVisibility(isNotEmpty(text));
            getViewState().setMoreVehiclesNoteMessage(text);
            if (isNotEmpty(text)) {
                // The operations phone number is found inside the message so the view can style
                // it. For text "Call 123 now" with number "123", the span is 5 to 8. spanEnd is
                // used only when the number was found.
                int spanStart = text.indexOf(FormatUtilities.getString(R.string.not_localize_phone_number_operations));
                int spanEnd = text.indexOf(FormatUtilities.getString(R.string.not_localize_phone_number_operations)) + FormatUtilities.getString(R.string.not_localize_phone_number_operations).length();
                if (spanStart > -1) {
                    getViewState().setMoreVehiclesNoteSpanBorders(spanStart, spanEnd);
                }
            }
        }
    }

    /**
     * For editable bookings, add-stop is hidden for airport transfers and add-notes is hidden once
     * notes exist. The "or" label appears only when both options are visible: a non-transfer
     * booking with notes shows add-stop alone.
     */
    public void populateAddStopOrNotes(Booking booking, boolean updateBooking) {
        if (updateBooking) {
            getViewState().setAddStopOrNotesVisible(true);
            getViewState().setAddStopVisible(!booking.isAirportTransfer());
            boolean isNotesProvided = isNotEmpty(booking.getAdditionalInstructions());
            getViewState().setAddNotesVisible(!isNotesProvided);
            getViewState().setOrLabelVisible(!booking.isAirportTransfer() && !isNotesProvided);
            getViewState().setAddNotesText(FormatUtilities.getString(booking.isAirportTransfer() ? R.string.add_notes_to_driver :
                    R.string.notes_to_driver));
        } else {
            getViewState().setAddStopOrNotesVisible(false);
        }
    }

    /**
     * The pickup-location row is shown only when the booking has non-empty pickup location text.
     */
    public void populatePickupLocation(Booking booking) {
        if (isNotEmpty(booking.getPickupLocation())) {
            getViewState().setPickupLocationVisible(true);
            getViewState().setPickupLocationText(booking.getPickupLocation());
        } else {
            getViewState().setPickupLocationVisible(false);
        }
    }

    /**
     * The card-type icon appears only for credit payment with a card attached. A credit payment
     * with no card on a new booking turns the payment text into a link, labelled with the add-card
     * string from getCreditCardString.
     */
    public void showPaymentData(PaymentMethod paymentMethod, boolean newBooking, boolean isConfirmed) {
        getViewState().showPaymentTypeIcon(formatUtilities.getPaymentTypeIcon(paymentMethod.getPaymentType()));
        if (paymentMethod.getPaymentType() == PaymentType.CREDIT && paymentMethod.getCreditCard() != null) {
            getViewState().showCreditCardType(formatUtilities.getCreditCardIcon(paymentMethod.getCreditCard().getType()));
            getViewState().setCreditCardTypeVisible(true);
        } else {
            getViewState().setCreditCardTypeVisible(false);
        }
        getViewState().showMethodOfPaymentText(getPaymentString(paymentMethod, newBooking, isConfirmed));
        getViewState().setMethodOfPaymentIsLink(paymentMethod.getPaymentType() == PaymentType.CREDIT &&
                paymentMethod.getCreditCard() == null && newBooking);
    }

    /**
     * Credit payments get card text, and every other type gets its formatted name. Account or
     * credit prepayment then either disables changing the method (confirmed) or appends the
     * prepayment suffix (unconfirmed), so this method also updates the view as a side effect.
     */
    private String getPaymentString(PaymentMethod paymentMethod, boolean newBooking, boolean isConfirmed) {
        String result;
        if (paymentMethod.getPaymentType() == PaymentType.CREDIT) {
            result = getCreditCardString(paymentMethod.getCreditCard(), newBooking);
        } else {
            result = formatUtilities.formatPayment(paymentMethod.getPaymentType());
        }
        if (CreditCardBusinessLogic.isAccountPrepayment(paymentMethod.getPaymentType()) ||
                CreditCardBusinessLogic.isCreditPrepayment(paymentMethod.getPaymentType())) {
            if (isConfirmed) {
                getViewState().setChangeMOPEnabled(false);
            } else {
                result += FormatUtilities.getString(R.string.prepayment_suffix);
            }
        }
        return result;
    }

    /**
     * With no card, a new booking gets the add-card label and an existing one gets the generic
     * credit-card label; otherwise the formatted card number is returned.
     */
    private String getCreditCardString(CreditCard creditCard, boolean newBooking) {
        if (creditCard == null) {
            int resId = newBooking ? R.string.add_credit_card : R.string.credit_card;
            return FormatUtilities.getString(resId);
        }
        return formatUtilities.formatCCNumber(creditCard);
    }

    /**
     * A passport is shown only when the provider requires it. If it is blank, an editable form
     * shows the row with an error, while a read-only one hides it. A non-blank passport is always
     * shown when required.
     */
    public void showPassport(boolean fieldsActivated, String passport) {
        if (!propertiesProvider.isPassportRequired()) {
            getViewState().setPassportVisible(false);
        } else {
            if (StringUtils.isBlank(passport)) {
                if (fieldsActivated) {
                    getViewState().showPassportError();
                    getViewState().setPassportVisible(true);
                } else {
                    getViewState().setPassportVisible(false);
                }
            } else {
                getViewState().setPassportVisible(true);
                getViewState().showPassport(passport);
            }

        }
    }

    /**
     * Existing ASAP bookings hide the pickup time until their status allows it to be shown; new
     * bookings use the response-time path.
     */
    private void showPickupTime(Booking booking, boolean newBooking, ResponseTimeRange responseTime) {
        if (!newBooking) {
            if (booking.isAsap() && !BookingStatus.isPickupTimeShown(booking.getStatus())) {
                getViewState().setPickupTimeVisible(false);
            } else {
                getViewState().setPickupTimeVisible(true);
                showCreatedPickupTime(booking);
            }
        } else {
            showNewBookingPickupTime(booking, responseTime);
        }
    }

    /**
     * The booking's own nonzero response time takes precedence over the responseTime argument
     * passed down from bindData.
     */
    private void showNewBookingPickupTime(Booking booking, ResponseTimeRange responseTime) {
        ResponseTimeRange timeFromBooking = booking.getResponseTimeRange();
        if (timeFromBooking != null && timeFromBooking.getResponseTime() != NO_RESPONSE_TIME) {
            showDateWithResponseTime(timeFromBooking);
        } else {
            showNewBookingPickupTime(booking.getBookingDate(), booking.getHoldOffTime(), responseTime);
        }
    }

    private void showCreatedPickupTime(Booking booking) {
        // The minutes window is used only for ASAP bookings with a nonzero response time whose
        // status is still before arrival. Otherwise the booking date plus hold-off minutes is
        // shown.
        if (booking.getBookingDate().isAsap() && booking.getResponseTime() != NO_RESPONSE_TIME && BookingStatus.beforeArrived(booking.getStatus())) {
            showDateWithResponseTime(booking.getResponseTimeRange());
        } else {
            showRegularPickupDate(booking.getBookingDate(), booking.getHoldOffTime());
        }
    }

    /**
     * The price visibility comes from the booking, or from the provider default when the booking
     * has none. Any visible type gives non-transfer bookings a note with a price suffix and a
     * terms link, and gives transfers a shorter note. DO_NOT_SHOW leaves only the separated terms
     * link.
     */
    private void showConfirmationNote(Booking booking) {
        Spanned confirmationNote;
        if (getBestPriceVisibleTypeAvailable(booking.getPriceVisibleType()) != PriceVisibleType.DO_NOT_SHOW) {
            if (!booking.isAirportTransfer()) {
                confirmationNote = Html.fromHtml(FormatUtilities.getString(R.string.booking_details_information,
                        getConfirmationNotePriceSuffix(booking),
                        getConfirmationNotePostfix(FormatUtilities.getTermsAndConditionsLink(R.string.booking_details_information_link))));

            } else {
                confirmationNote = Html.fromHtml(FormatUtilities.getString(R.string.booking_details_information_transfer,
                        FormatUtilities.getTermsAndConditionsLink(R.string.booking_details_information_link)));
            }
            getViewState().showConfirmationNote(confirmationNote);
        } else {
            getViewState().showConfirmationNote(Html.fromHtml(FormatUtilities.getTermsAndConditionsLink(R.string.booking_details_information_link_separated)));
        }
        // Visibility depends only on whether the terms-and-conditions string is non-blank,
        // whatever note was set above.
        getViewState().setConfirmationNoteVisibility(isNotBlank(FormatUtilities.getString(R.string.terms_and_conditions)));
    }

    /**
     * A link "Terms" becomes " (Terms).", and a blank link adds nothing to the note.
     */
    private String getConfirmationNotePostfix(String linkName) {
        if (isNotBlank(linkName)) {
            return String.format(" (%s).", linkName);
        } else {
            return "";
        }
    }

    /**
     * A non-blank hint gets a trailing comma to separate it from the rest of the note; a blank
     * hint gives an empty string.
     */
    private String getConfirmationNotePriceSuffix(Booking booking) {
        String priceHint = formatUtilities.getPriceSuffix(getBestPriceVisibleTypeAvailable(booking.getPriceVisibleType()));
        return isNotBlank(priceHint) ? priceHint + "," : "";
    }

    /**
     * A null type on the booking falls back to the provider-wide setting.
     */
    private PriceVisibleType getBestPriceVisibleTypeAvailable(PriceVisibleType priceVisibleType) {
        return priceVisibleType == null ? propertiesProvider.getPriceVisibleType() : priceVisibleType;
    }

    /**
     * Whether stops may be deleted is decided from the stop list itself and passed along with it.
     */
    public void showStops(Booking booking) {
        getViewState().showBookingStops(booking.getStops(), BookingBusinessLogic.isStopDeletionEnabled(booking.getStops()));
    }

    /**
     * Flight details appear for flight-attached bookings and airport transfers, and both cases
     * need getAttachedStop to be non-null. Extra time after landing is shown only for non-transfer
     * bookings.
     */
    public void showFlightInformation(Booking booking) {
        boolean isFlightInformationNeeded = booking.isAttachedToFlight() || booking.isAirportTransfer();
        getViewState().setFlightInformationVisible(isFlightInformationNeeded);
        if (isFlightInformationNeeded) {
            BookingStop attachedStop = booking.getAttachedStop();
            getViewState().showFlightInformation(attachedStop.getFlightNumber() + ", " + formatUtilities.formatDateWithTimeZone(attachedStop.getScheduledLandingDate(), false));
            if (!booking.isAirportTransfer()) {
                getViewState().setExtraFlightTimeVisible(true);
                String arrivalMinutes = formatUtilities.formatExtraTimeAfterLanding(attachedStop.getHoldOffTime());
                getViewState().showExtraFlightTime(FormatUtilities.getString(R.string.extra_time_after_landing_suffix, arrivalMinutes));
            } else {
                getViewState().setExtraFlightTimeVisible(false);
            }
            getViewState().showFlightDate(formatUtilities.formatBookingDateForUi(booking));
            // Departure trips use the to-airport text and all others the from-airport text, and
            // both are filled with the stop's departure airport.
            int resId = booking.getTripType() == AirportTripType.DEPARTURE ? R.string.to_arrival_airport : R.string.from_departure_airport;
            getViewState().showDepartureAirport(FormatUtilities.getString(resId, attachedStop.getDepartureAirport()));
            getViewState().setFlighStatusVisible(attachedStop.shouldShowFlightStatus());
            // The status text is set only when the stop says it should be shown, matching the row
            // visibility set just above.
            if (attachedStop.shouldShowFlightStatus()) {
                getViewState().showFlightStatus(attachedStop.getFlightStatusString());
            }
        }
    }

    /**
     * With no responseTime, the minutes between now and the booking date are taken from
     * Utilities.diff, truncated to whole minutes and narrowed to int. With one, ASAP bookings show
     * the window and scheduled ones show the date plus hold-off.
     */
    public void showNewBookingPickupTime(BookingDate bookingDate, int holdOffMinutes, ResponseTimeRange responseTime) {
        if (responseTime == null) {
            showDateWithResponseTime((int) (TimeUnit.MILLISECONDS.toMinutes(Utilities.diff(new Date(), bookingDate.getDate()))));
        } else {
            if (bookingDate.isAsap()) {
                showDateWithResponseTime(responseTime);
            } else {
                showRegularPickupDate(bookingDate, holdOffMinutes);
            }
        }
    }

    private void showDateWithResponseTime(int responseTime) {
        // A plain minute count is wrapped into a range with no second bound so both paths share
        // one formatter.
        showDateWithResponseTime(new ResponseTimeRange(responseTime, null));
    }

    private void showDateWithResponseTime(ResponseTimeRange responseTime) {
        // The response time picks the plural form, and the whole range object is passed as the
        // format argument.
        String minutes = FormatUtilities.getQuantityString(R.plurals.minutes, responseTime.getResponseTime(), responseTime);
        String expectedArrivalFormatted = FormatUtilities.getString(R.string.pickup_time, minutes);
        getViewState().showPickupTime(expectedArrivalFormatted, true);
    }

    /**
     * The hold-off is added to the booking date before formatting, so 14:00 with 15 minutes
     * hold-off shows 14:15. The false flag marks it as a plain date rather than a response window.
     */
    private void showRegularPickupDate(BookingDate bookingDate, int holdOffMinutes) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(bookingDate.getDate());
        instance.add(Calendar.MINUTE, holdOffMinutes);
        getViewState().showPickupTime(formatUtilities.formatDateWithTimeZone(instance.getTime(), true),
                false);
    }

    public void onPickupLocationClicked() {
        getViewState().openPickupLocationScreen(booking.getPickupLocation());
    }

    /**
     * Loyalty sections appear only for a positive loyalty amount; zero or negative amounts hide
     * both containers.
     */
    public void populateLoyaltyCardAmount(Booking booking, boolean newGeneratedBooking) {
        if (booking.getLoyaltyCardAmount() > 0) {
            if (newGeneratedBooking) {
                populateNewBookingLoyalty(booking);
            } else {
                populateCreatedBookingLoyalty(booking);
            }
        } else {
            getViewState().setLoyaltyCardFilledContainerVisible(false);
            getViewState().setFareAndLoyaltyContainerVisible(false);
        }
    }

    /**
     * A new booking shows the amount in both the large and the small container. The fare is shown
     * with the loyalty amount applied as a negative discount.
     */
    private void populateNewBookingLoyalty(Booking booking) {
        getViewState().setLoyaltyCardFilledContainerVisible(true);
        getViewState().setFareAndLoyaltyContainerVisible(true);
        getViewState().showLoyaltyCardAmount(formatUtilities.formatCurrency(booking.getLoyaltyCardAmount()));
        getViewState().showLoyaltyCardAmountSmall(formatUtilities.formatCurrency(booking.getLoyaltyCardAmount()));
        getViewState().showFareAmount(formatUtilities.formatPriceWithDiscount(booking, null, -booking.getLoyaltyCardAmount()));
    }

    /**
     * Active bookings show only the small amount next to the reduced fare. Any other status shows
     * only the large amount, without a fare.
     */
    private void populateCreatedBookingLoyalty(Booking booking) {
        if (BookingStatus.isActive(booking.getStatus())) {
            getViewState().setLoyaltyCardFilledContainerVisible(false);
            getViewState().setFareAndLoyaltyContainerVisible(true);
            getViewState().showLoyaltyCardAmountSmall(formatUtilities.formatCurrency(booking.getLoyaltyCardAmount()));
            getViewState().showFareAmount(formatUtilities.formatPriceWithDiscount(booking, null,
                    -booking.getLoyaltyCardAmount()));
        } else {
            getViewState().setFareAndLoyaltyContainerVisible(false);
            getViewState().setLoyaltyCardFilledContainerVisible(true);
            getViewState().showLoyaltyCardAmount(formatUtilities.formatCurrency(booking.getLoyaltyCardAmount()));
        }
    }
}
