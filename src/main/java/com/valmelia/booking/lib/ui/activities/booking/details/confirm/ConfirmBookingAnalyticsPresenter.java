/*
 * Turns confirmation-screen events into analytics log entries. init subscribes to the event
 * stream. Each event is mapped to an event name, chosen from its type and from whether the booking
 * already has a remote id, and is then logged together with a bundle of booking details. The
 * subscription is released in onDestroy.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;

@InjectViewState
public class ConfirmBookingAnalyticsPresenter extends MvpPresenter<MvpView> {
    /**
     * Kept only so that onDestroy can unsubscribe.
     */
    private Subscription subscription;

    public void init(Observable<ConfirmBookingPresenter.ConfirmationEvent> eventsObservable) {
        subscribe(eventsObservable);
    }

    private void subscribe(Observable<ConfirmBookingPresenter.ConfirmationEvent> eventsObservable) {
        subscription = eventsObservable.subscribe(event -> {
            // A booking with a non-null remote id counts as edit mode. For example, ADD_STOP on
            // such a booking logs "EditBooking", and without a remote id it logs
            // "ConfirmationPrice".
            logBookingDetailsEvent(event.getBooking(), getAnalyticsEventWithType(event.getEventType(), event.getBooking().getRemoteId() != null), event.getAction());
        });
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void logBookingDetailsEvent(Booking booking, String event, String action) {
        // The first stop is dereferenced directly, so it must exist. A missing last drop falls
        // back to an empty string.
        String firstStop = booking.getFirstStopForBookingList().getAddress();
        BookingStop lastDrop = booking.getLastDrop();
        String lastStop = lastDrop != null ? lastDrop.getAddress() : "";

        // String values go through defaultString, so nulls are logged as empty strings; the
        // numeric values are put as they are.
        BundleBuilder bundleBuilder = new BundleBuilder()
                .put("service", StringUtils.defaultString(booking.getServiceName()))
                .put("response_time", booking.getResponseTime())
                .put("response_time_lower", booking.getResponseTimeLower())
                .put("job_id", String.valueOf(booking.getRemoteId()))
                .put("count_of_stops", booking.getStops().size())
                .put("count_of_extras", booking.getBookingExtras().size())
                .put("count_of_pax", booking.getNotZeroPassengerCount())
                .put("mop", StringUtils.defaultString(FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatPayment(booking.getMethodOfPayment())))
                .put("value", StringUtils.defaultString(FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatPrice(booking, null)))
                .put("first_stop", StringUtils.defaultString(firstStop))
                .put("last_stop", StringUtils.defaultString(lastStop));

        // The action key is added only when the action has non-whitespace text.
        if (StringUtils.isNotBlank(action)) {
            bundleBuilder.put("action", StringUtils.defaultString(action));
        }

        ApplicationLog.logEvent(event, bundleBuilder.build());
    }

    /**
     * EDIT_BOOKING, CONFIRMATION_OPEN, BOOK_CAR, CANCEL_ORDER, ADD_NOTES and CHANGE_BOOKER have
     * fixed names, and the other listed types depend on edit mode. Any unlisted type throws
     * IllegalArgumentException inside the subscriber.
     */
    private String getAnalyticsEventWithType(ConfirmBookingPresenter.ConfirmationEventType type, boolean isEditMode) {
        switch (type) {
            case EDIT_BOOKING:
                return "EditBooking";
            case CONFIRMATION_OPEN:
                return "ConfirmationOpen";
            case BOOK_CAR:
                return "BookCar";
            case CANCEL_ORDER:
                return "CancelOrder";
            case ADD_EXTRAS:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case ADD_STOP:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case ADD_NOTES:
                return "ConfirmationNotesAdd";
            case EDIT_STOP:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case CHANGE_REFERENCES:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case DELETE_STOP:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case CHANGE_PICKUP_TIME:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case CHANGE_MOP:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case CHANGE_SERVICE:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            case CHANGE_BOOKER:
                return "ConfirmationBookerChanged";
            case LINK_TO_PU:
                return isEditMode ? "EditBooking" : "ConfirmationPrice";
            default:
                throw new IllegalArgumentException();
        }
    }
}
