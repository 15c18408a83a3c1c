/*
 * Wraps Retrofit calls to the address, user, booking and card web services in blocking methods and
 * RxJava Observables, and sends every call through executeRequest. executeRequest clones the call
 * and runs it synchronously. It returns the body on HTTP 200 when the body's success flag is set,
 * and turns every other outcome into a CommunicationException. On a 401 it may restore the session
 * and retry. The triedToRestoreSession flag is shared across threads: the first request to see a
 * 401 performs the restore, while the others spin in checkOrWaitSessionRestore until the flag
 * clears or 30 seconds pass. Requests built through getEverything with authorize set get their
 * credentials from makeAutoAuthentication, which authenticates through Authenticator and
 * re-registers anonymous profiles when their authentication fails.
 */
package com.valmelia.booking.lib.network;

import android.support.annotation.NonNull;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.AuthenticationException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.model.CheckBookingAvailabilityResponse;
import com.valmelia.booking.lib.model.CheckDropAvailabilityResponse;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.FlightDatesResponse;
import com.valmelia.booking.lib.model.FlightResponse;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.QueryCorrectionAddress;
import com.valmelia.booking.lib.model.ResponseTime;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.http.error.ErrorParser;
import com.valmelia.booking.lib.network.http.request.AccountValidationRequest;
import com.valmelia.booking.lib.network.http.request.AddCreditCardRequest;
import com.valmelia.booking.lib.network.http.request.AddressRequest;
import com.valmelia.booking.lib.network.http.request.AddressesForLocationRequest;
import com.valmelia.booking.lib.network.http.request.BookingVehicleInfoRequest;
import com.valmelia.booking.lib.network.http.request.CapacityManagementCheckRequest;
import com.valmelia.booking.lib.network.http.request.ChangePasswordRequest;
import com.valmelia.booking.lib.network.http.request.CheckBookingAvailabilityRequest;
import com.valmelia.booking.lib.network.http.request.CheckStopAvailabilityRequest;
import com.valmelia.booking.lib.network.http.request.ConfirmPersonalRegistrationRequest;
import com.valmelia.booking.lib.network.http.request.EmailValidationRequest;
import com.valmelia.booking.lib.network.http.request.EverythingRequest;
import com.valmelia.booking.lib.network.http.request.FlightDatesRequest;
import com.valmelia.booking.lib.network.http.request.FlightDetailsReq;
import com.valmelia.booking.lib.network.http.request.FlightDetailsValidationRequest;
import com.valmelia.booking.lib.network.http.request.GetResponseTimeRequest;
import com.valmelia.booking.lib.network.http.request.IdListRequest;
import com.valmelia.booking.lib.network.http.request.IdRequest;
import com.valmelia.booking.lib.network.http.request.PhoneValidationRequest;
import com.valmelia.booking.lib.network.http.request.PrivateRegistrationRequest;
import com.valmelia.booking.lib.network.http.request.ReceiptRequest;
import com.valmelia.booking.lib.network.http.request.ReferencesRequest;
import com.valmelia.booking.lib.network.http.request.RegistrationRequest;
import com.valmelia.booking.lib.network.http.request.RemindPasswordRequest;
import com.valmelia.booking.lib.network.http.request.ResetPasswordRequest;
import com.valmelia.booking.lib.network.http.request.RouteListRequest;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.network.http.request.SurveyAnswerRecord;
import com.valmelia.booking.lib.network.http.request.SurveyRequest;
import com.valmelia.booking.lib.network.http.request.UpdatePushNotificationStatusRequest;
import com.valmelia.booking.lib.network.http.request.WsRequest;
import com.valmelia.booking.lib.network.http.response.BookingPhotosResponse;
import com.valmelia.booking.lib.network.http.response.BookingVehicleInfoResponse;
import com.valmelia.booking.lib.network.http.response.CancellationResultResponse;
import com.valmelia.booking.lib.network.http.response.CapacityManagementCheckResponse;
import com.valmelia.booking.lib.network.http.response.FlightValidationRecord;
import com.valmelia.booking.lib.network.http.response.ReferenceResponseResult;
import com.valmelia.booking.lib.network.http.response.ShortAccountRecord;
import com.valmelia.booking.lib.network.http.response.UserRegistrationResponse;
import com.valmelia.booking.lib.network.http.response.WsResponse;
import com.valmelia.booking.lib.network.services.WsAddresses;
import com.valmelia.booking.lib.network.services.WsBooking;
import com.valmelia.booking.lib.network.services.WsCard;
import com.valmelia.booking.lib.network.services.WsUser;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.push.PushTokenManager;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.json.JsonSerializer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Guice keeps one instance, so the restore flag, the keepers and the synchronized block in
 * makeAutoAuthentication are shared by all callers.
 */
@Singleton
public class WsClient {
    /**
     * Thirty seconds expressed in milliseconds (30000), because checkOrWaitSessionRestore compares
     * it against differences of System.currentTimeMillis.
     */
    private static final long RESTORE_SESSION_MAX_WAITING_TIME = TimeUnit.SECONDS.toMillis(30);
    private static final String TAG = StringUtilities.tag(WsClient.class);
    /**
     * Set to true by the one thread whose compareAndSet in executeRequest succeeds, and reset to
     * false in restoreSession's finally block whether the restore worked or not; other threads
     * spin while it is true.
     */
    private AtomicBoolean triedToRestoreSession = new AtomicBoolean(false);

    @Inject
    OkHttpClient httpClient;
    @Inject
    LoginManager loginManager;
    @Inject
    PushTokenManager pushTokenManager;
    @Inject
    NetworkManager networkManager;
    @Inject
    WsAddresses wsAddresses;
    @Inject
    WsUser wsUser;
    @Inject
    WsBooking wsBooking;
    @Inject
    WsCard wsCard;
    @Inject
    ErrorParser errorParser;

    /**
     * Every checkBookingAvailability call is passed through this keeper's getNewCall before it is
     * executed.
     */
    @Inject
    private SingleCallKeeper<CheckBookingAvailabilityResponse> bookingAvailabilityResponseSingleCallKeeper;
    /**
     * Every checkDropAvailability call goes through this keeper, but
     * findAddressByPointAsObservable deliberately bypasses it.
     */
    @Inject
    private SingleCallKeeper<CheckDropAvailabilityResponse> dropAvailabilityResponseSingleCallKeeper;

    /**
     * Built in the constructor with a reference to this client; makeAutoAuthentication uses it
     * while holding the lock on this.
     */
    private Authenticator authenticator;
    private boolean loggingIn;
    private JsonSerializer jsonSerializer = new JsonSerializer();
    private Configuration configuration = Configuration.getInstance();

    /**
     * Guice fills the injected fields after this constructor returns, so they are still null here;
     * only the Authenticator is created.
     */
    WsClient() {
        authenticator = new Authenticator(this);
    }

    /**
     * Delegates to the Authenticator created in the constructor, with the supplied credentials.
     */
    public Contact authenticate(AuthenticationInfo authenticationInfo) throws CommunicationException {
        return authenticator.authenticate(authenticationInfo);
    }

    /**
     * authorize is false so the supplied credentials are sent unchanged instead of being replaced
     * by makeAutoAuthentication; getEverything also disables relogin, so a 401 surfaces as an
     * AuthenticationException rather than a session restore.
     */
    protected Contact sendAuthRequest(AuthenticationInfo authenticationInfo) throws CommunicationException {
        final WsResponse<Everything> everything = getEverything(
                new EverythingRequest.Builder()
                        .authenticationInfo(authenticationInfo)
                        .requestProfile()
                        .build(), false
        );
        // The contact is taken from the first element, which is populated because requestProfile
        // was added to the request.
        return everything.getFirst().getContact();
    }

    /**
     * Cookies are cleared before the restore. If restoreSession fails, the current user's profile
     * is logged out and the same exception is rethrown to the caller.
     */
    public void login(AuthenticationInfo info) throws CommunicationException {
        clearCookies();
        try {
            restoreSession(info);
        } catch (RestoreSessionException e) {
            loginManager.logout(loginManager.getCurrentUser().getProfile());
            throw e;
        }
    }

    public void clearCookies() {
    }

    /**
     * Runs the restore call directly instead of through executeRequest, so a 401 here cannot start
     * a nested restore. A null login or password, an IOException, a null body and an unsuccessful
     * body all end as RestoreSessionException.
     */
    private void restoreSession(AuthenticationInfo info) throws RestoreSessionException {
        try {
            if (info.getLogin() == null || info.getPassword() == null) throw new RestoreSessionException();
            final Call<WsResponse> call = wsUser.restoreSession(info);
            WsResponse rawResponse = null;
            try {
                // Retrofit returns a null body for non-2xx responses, which the success check
                // below treats as failure.
                rawResponse = call.execute().body();
            } catch (IOException e) {
                throw new RestoreSessionException();
            }
            final boolean success = rawResponse != null && rawResponse.isSuccessful();
            if (!success) throw new RestoreSessionException();
        } finally {
            // Clearing the flag in finally releases threads spinning in checkOrWaitSessionRestore
            // even when the restore throws.
            triedToRestoreSession.set(false);
        }
    }

    /**
     * relogin is false: the user has no session yet, so a 401 must fail immediately instead of
     * triggering restoreSession with the current user's credentials.
     */
    protected AuthenticationInfo registerPseudoAnonymousUser() throws CommunicationException {
        return executeRequest(wsUser.generate(), false).getFirst();
    }

    /**
     * Always asks for profile, services and booking settings, and adds the reference types
     * sub-request only when includeRefTypes is true. The request is sent with the given info and
     * authorize false, so no automatic authentication is done.
     */
    public Everything loginRequest(AuthenticationInfo info, boolean includeRefTypes) throws CommunicationException {
        final EverythingRequest.Builder builder = new EverythingRequest.Builder();
        if (includeRefTypes) {
            builder.requestReferenceTypes(EverythingRequest.Builder.createRequest());
        }
        EverythingRequest everythingRequest = builder.authenticationInfo(info)
                .requestProfile()
                .requestServices()
                .requestBookingSettings()
                .build();
        final WsResponse<Everything> everything = getEverything(everythingRequest, false);
        return everything.getFirst();
    }

    /**
     * Blocking variant that returns the whole response; relogin is on, so a 401 may restore the
     * session and retry.
     */
    public WsResponse<CapacityManagementCheckResponse> checkCapacityManagement(String date, Long serviceId) throws CommunicationException {
        final CapacityManagementCheckRequest checkRequest = new CapacityManagementCheckRequest(date, serviceId);
        return executeRequest(wsBooking.checkCapacityManagement(checkRequest));
    }

    /**
     * Nothing is sent until subscription; the request then runs on the io scheduler and only the
     * first data element is emitted.
     */
    public Observable<CapacityManagementCheckResponse> checkCapacityManagementAsObservable(String date, Long serviceId) {
        final CapacityManagementCheckRequest checkRequest = new CapacityManagementCheckRequest(date, serviceId);
        return observable(wsBooking.checkCapacityManagement(checkRequest)).map(WsResponse::getFirst);
    }

    public Observable<BookingVehicleInfoResponse> getVehicleInfo(long bookingId, boolean needBookingRoute) {
        return observable(
                wsBooking.getVehicleInfo(
                        new BookingVehicleInfoRequest(bookingId, needBookingRoute)
                )).map(WsResponse::getFirst);
    }

    /**
     * The pattern is set after construction because the AddressRequest constructor takes only the
     * coordinates; the first element holds the result together with any query correction.
     */
    public QueryCorrectionAddress findAddressesWithCorrectionByPattern(String pattern, Double lat, Double lon) throws CommunicationException {
        final AddressRequest addressRequest = new AddressRequest(lat, lon);
        addressRequest.setPattern(pattern);
        final WsResponse<QueryCorrectionAddress> addressesWithCorrection =
                executeRequest(wsAddresses.searchListWithCorrection(addressRequest));

        return addressesWithCorrection.getFirst();
    }

    public Observable<QueryCorrectionAddress> findAddressesWithCorrectionByPatternAsObservable(String pattern, Double lat, Double lon) {
        final AddressRequest addressRequest = new AddressRequest(lat, lon);
        addressRequest.setPattern(pattern);
        return observable(wsAddresses.searchListWithCorrection(addressRequest))
                .map(WsResponse::getFirst);
    }

    /**
     * Blocking call that returns the first element of the response, with session restore enabled.
     */
    public ResponseTime getResponseTime(double latitude, double longitude, long serviceId) throws CommunicationException {
        final GetResponseTimeRequest request = new GetResponseTimeRequest(latitude, longitude, serviceId);
        return executeRequest(wsBooking.getResponseTime(request)).getFirst();
    }

    /**
     * Uses getData instead of getFirst so every vehicle in the response is emitted as one list.
     */
    public Observable<List<VehicleInfo>> loadVehicles(double latitude, double longitude, long serviceId) {
        final GetResponseTimeRequest request = new GetResponseTimeRequest(latitude, longitude, serviceId);
        return observable(wsBooking.loadVehicles(request)).map(WsResponse::getData);
    }

    /**
     * Creation goes through the service's update endpoint, and the server's version of the booking
     * (first element) is returned.
     */
    public Booking createBooking(Booking booking) throws CommunicationException {
        return executeRequest(wsBooking.update(booking)).getFirst();
    }

    public Observable<Booking> getBookingPriceAsObservable(Booking booking) {
        return observable(wsBooking.getBookingPrice(booking)).map(WsResponse::getFirst);
    }

    /**
     * Public overload that always authorizes, so any auth info already set on the request is
     * overwritten by makeAutoAuthentication.
     */
    public WsResponse<Everything> getEverything(EverythingRequest request) throws CommunicationException {
        return getEverything(request, true);
    }

    public Observable<List<RoutePointRecord>> findRoute(List<RoutePointRecord> route) {
        return observable(wsBooking.findRoute(new RouteListRequest(route))).map(WsResponse::getData);
    }

    public Observable<List<RoutePointRecord>> getBookingRoute(long bookingId) {
        return observable(wsBooking.getBookingRoute(new IdRequest(bookingId))).map(WsResponse::getData);
    }

    public Observable<CancellationResultResponse> cancelBooking(Booking booking) {
        return observable(wsBooking.cancelBooking(booking)).map(WsResponse::getFirst);
    }

    public Observable<List<ReferenceResponseResult>> findReferences(long referenceTypeId) {
        return observable(wsBooking.findReferences(new ReferencesRequest(referenceTypeId, ""))).map(WsResponse::getData);
    }

    /**
     * observableNotCast emits the raw WsResponse and, having no subscribeOn, runs the request on
     * the subscribing thread.
     */
    public Observable<WsResponse> sendReceipt(String email, Long bookingId) {
        return observableNotCast(wsBooking.sendReceipt(new ReceiptRequest(email, bookingId)));
    }

    public Observable<WsResponse> deleteCreditCard(CreditCard card) {
        // The single remote id is wrapped in a one-element list sent under the key "ids".
        IdListRequest request = new IdListRequest(Collections.singletonList(card.getRemoteId()), "ids");
        return observableNotCast(wsCard.deleteCreditCard(request));
    }

    public Observable<WsResponse> setDefaultCreditCard(CreditCard card) {
        IdRequest request = new IdRequest(card.getRemoteId());
        return observableNotCast(wsCard.setDefaultCreditCard(request));
    }

    public Observable<WsResponse> remindPasswordViaSms(String email) {
        return observableNotCast(wsUser.remindPasswordViaSms(new RemindPasswordRequest(email, null)));
    }

    /**
     * Only the mobileNotificationTextTemplate of the first element is emitted.
     */
    public Observable<String> prepareForPrivateUserRegistration(String firstName, String lastName, String mobile) {
        PrivateRegistrationRequest request = new PrivateRegistrationRequest(firstName, lastName, mobile);
        return observable(wsUser.prepareForPrivateUserRegistration(request)).map(res -> res.getFirst().mobileNotificationTextTemplate);
    }

    /**
     * Blocking variant in which the caller builds the id list; the response is discarded and only
     * failures surface as exceptions.
     */
    public void deleteCreditCards(IdListRequest request) throws CommunicationException {
        executeRequest(wsCard.deleteCreditCard(request));
    }

    /**
     * Emits the first element of the response, typed as a String by the service interface.
     */
    public Observable<String> updateFavouriteAsObservable(Address address) {
        return observable(
                wsAddresses.updateAddresses(address)
        ).map(WsResponse::getFirst);
    }

    public Observable<WsResponse> confirmOldRegistration(ConfirmPersonalRegistrationRequest request) {
        return observableNotCast(wsUser.confirmRegistration(request));
    }

    /**
     * relogin is false: the user is not logged in while asking for a reminder, so a 401 is
     * reported instead of restoring a session.
     */
    public void remind(RemindPasswordRequest request) throws CommunicationException {
        executeRequest(wsUser.remind(request), false);
    }

    public Observable<List<Address>> findAddressesByPointAsObservable(double latitude, double longitude) {
        AddressesForLocationRequest request = new AddressesForLocationRequest(latitude, longitude);
        return observable(wsAddresses.findAddressesByPoint(request)).map(WsResponse::getData);
    }

    public Observable<WsResponse<FlightValidationRecord>> validateFlightDetails(String date, String flightNumber, String airportName) {
        return observable(wsBooking.validateFlightDate(new FlightDetailsValidationRequest(flightNumber, airportName, date)));
    }

    public Observable<Address> findAddressByPointAsObservable(double latitude, double longitude) {
        // Reuses the drop availability endpoint with no aggressive flag and no service id.
        // The call does not go through the drop availability keeper.
        final CheckStopAvailabilityRequest r = new CheckStopAvailabilityRequest(latitude, longitude, null, null);
        // Only the address of the first availability result is emitted.
        return observable(wsBooking.checkDropAvailability(r)).map(resp -> resp.getFirst().getAddress());
    }

    public Observable<WsResponse> deleteFavourite(Address address) {
        return observableNotCast(wsAddresses.deleteAddress(address));
    }

    /**
     * Blocking call; failures surface as CommunicationException and the response body is
     * discarded.
     */
    public void updateContact(Contact contact) throws CommunicationException {
        executeRequest(wsUser.updateContact(contact));
    }

    /**
     * Blocking and with relogin off, so a 401 becomes an AuthenticationException carrying the
     * parsed server message.
     */
    public void changePassword(String accountNumber, String phone, String email, String password) throws CommunicationException {
        executeRequest(wsUser.changePassword(new ChangePasswordRequest(accountNumber, phone, email, password)), false);
    }

    /**
     * Observable variant of changePassword; unlike the blocking version it goes through
     * executeRequest with relogin on.
     */
    public Observable<WsResponse> changePasswordAsObservable(String accountNumber, String phone, String email, String password) {
        return observableNotCast(wsUser.changePassword(new ChangePasswordRequest(accountNumber, phone, email, password)));
    }

    /**
     * Unlike the blocking remind, this variant runs with relogin on.
     */
    public Observable<WsResponse> remind(String email, String accountNumber) {
        RemindPasswordRequest r = new RemindPasswordRequest(email, accountNumber);
        return observableNotCast(wsUser.remind(r));
    }

    /**
     * Emits the notification text template from the first element of the registration response.
     */
    public Observable<String> register(UserDetails userDetails, String password) {
        RegistrationRequest r = new RegistrationRequest(userDetails, password);
        return observable(wsUser.register(r))
                .map(res -> res.getFirst().mobileNotificationTextTemplate);
    }

    public Observable<WsResponse> confirmRegistration(String login, String code) {
        return observableNotCast(
                wsUser.confirmRegistration(
                        new ConfirmPersonalRegistrationRequest(login, code)
                )
        );
    }

    /**
     * The call is wrapped by the drop availability keeper before execution; the first result is
     * emitted on the io scheduler.
     */
    public Observable<CheckDropAvailabilityResponse> checkDropAvailability(double lat, double lon, Long serviceId, boolean aggressiveCheck) {
        return observable(dropAvailabilityResponseSingleCallKeeper.getNewCall(wsBooking.checkDropAvailability(
                new CheckStopAvailabilityRequest(lat, lon, aggressiveCheck, serviceId))))
                .map(WsResponse::getFirst);
    }

    /**
     * Every argument is forwarded into one CheckBookingAvailabilityRequest, and the call is
     * wrapped by the booking availability keeper.
     */
    public Observable<CheckBookingAvailabilityResponse> checkBookingAvailability(final Double lat, final Double lng,
                                                                                 final Boolean asap, final String date,
                                                                                 final Boolean needAddress, final Long serviceId,
                                                                                 final List<BookingExtraValue> extraValueList) {
        return observable(
                (bookingAvailabilityResponseSingleCallKeeper.getNewCall(
                        wsBooking.checkBookingAvailability(new CheckBookingAvailabilityRequest(lat, lng, serviceId,
                                asap, date, needAddress, extraValueList)))
                )).map(WsResponse::getFirst);
    }


    public Observable<CreditCard> addCreditCard(CreditCard creditCard) {
        return observable(
                wsCard.addCreditCard(
                        new AddCreditCardRequest(creditCard)
                )).map(WsResponse::getFirst);
    }

    public Observable<WsResponse> sendRating(String comment, Long bookingId, List<SurveyAnswerRecord> answers) {
        return observableNotCast(wsBooking.sendRating(new SurveyRequest(bookingId, comment, answers)));
    }

    /**
     * Emits only the accountName of the first element.
     */
    public Observable<String> validateCustomerAccount(String accountId, boolean strict) {
        return observable(wsUser.validateAccount(new AccountValidationRequest(accountId, strict)))
                .map(res -> res.getFirst().accountName);
    }

    public Observable<WsResponse> validateEmail(String email, String accountNumber) {
        EmailValidationRequest request = new EmailValidationRequest(email, accountNumber);
        return observableNotCast(wsUser.validateEmail(request));
    }

    public Observable<WsResponse> validatePhone(String phoneNumber) {
        PhoneValidationRequest request = new PhoneValidationRequest(phoneNumber);
        return observableNotCast(wsUser.validatePhone(request));
    }

    public Observable<WsResponse> updatePushNotificationStatus(String messageId, String status) {
        UpdatePushNotificationStatusRequest request = new UpdatePushNotificationStatusRequest(messageId, status);
        return observableNotCast(wsBooking.updatePushNotificationStatus(request));
    }

    /**
     * Wraps the booking id in an IdRequest and emits the first element on the io scheduler.
     */
    public Observable<BookingPhotosResponse> getBookingPhotos(Long bookingId) {
        return observable(wsBooking.getBookingPhotos(new IdRequest(bookingId))).map(WsResponse::getFirst);
    }

    public Observable<FlightDatesResponse> getFlightDates(String flightNumber, String airportName) {
        FlightDatesRequest request = new FlightDatesRequest(flightNumber, airportName);
        return observable(wsBooking.getFlightDates(request)).map(WsResponse::getFirst);
    }

    @NonNull
    public Observable<FlightResponse> flightDetails(String flightNumber) {
        FlightDetailsReq request = new FlightDetailsReq(flightNumber);
        return observable(wsBooking.flightDetails(request)).map(WsResponse::getFirst);
    }

    public Observable<WsResponse> resetPassword(String token, String password) {
        ResetPasswordRequest request = new ResetPasswordRequest(token, password);
        return observableNotCast(wsUser.resetPassword(request));
    }

    /**
     * Built with Observable.create and a raw Call, so the response type is not checked. Only
     * CommunicationException is forwarded to onError, and with no scheduler set the request runs
     * on the thread that subscribes.
     */
    @Deprecated
    private Observable<WsResponse> observableNotCast(final Call call) {
        return Observable.create(new Observable.OnSubscribe<WsResponse>() {
            @Override
            public void call(Subscriber<? super WsResponse> subscriber) {
                try {
                    WsResponse o = executeRequest(call);
                    subscriber.onNext(o);
                    subscriber.onCompleted();
                } catch (CommunicationException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * fromCallable defers execution until subscription and routes anything executeRequest throws
     * to onError; subscribeOn moves the blocking work to the io scheduler.
     */
    private <T extends WsResponse<?>> Observable<T> observable(final Call<T> call) {
        return Observable
                .fromCallable(() -> executeRequest(call))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Default entry point, with session restore on a 401 enabled.
     */
    private <T extends WsResponse<?>> T executeRequest(final Call<T> call) throws CommunicationException {
        return executeRequest(call, true);
    }

    /**
     * relogin decides whether a 401 may trigger a session restore. It is false for anonymous,
     * registration and auth calls, and for the single retry after a restore, so that retry cannot
     * loop.
     */
    private <T extends WsResponse<?>> T executeRequest(final Call<T> call, boolean relogin) throws CommunicationException {
        try {
            // Waits first so that no request is sent with a stale session while another thread is
            // restoring it.
            checkOrWaitSessionRestore();
            // A Retrofit Call can be executed only once, so a clone is run each time; this lets
            // the recursive retries below reuse the same call object.
            final Response<T> rawResult = call.clone().execute();
            if (rawResult.code() == 401) {
                if (!relogin) {
                    // Without relogin the 401 is reported as an AuthenticationException with the
                    // message parsed from the error body.
                    throw new AuthenticationException.Builder().msg(errorParser.parseError(rawResult.errorBody().string())).build();
                }

                // compareAndSet from false to true succeeds for exactly one thread; for every
                // other thread tryingToRestore is true, meaning another thread owns the restore.
                final boolean tryingToRestore = !triedToRestoreSession.compareAndSet(false, true);

                if (tryingToRestore) {
                    // Waits for the owning thread and then retries with relogin still on; if the
                    // retry gets a 401 after the flag has cleared, this thread can start a restore
                    // of its own.
                    checkOrWaitSessionRestore();
                    return executeRequest(call, true);
                } else {
                    try {
                        // Restores with the current user's stored credentials, then retries once
                        // with relogin off so that a second 401 ends as an
                        // AuthenticationException.
                        restoreSession(loginManager.getCurrentUser().getAuthenticationInfo());
                        return executeRequest(call, false);
                    } catch (RestoreSessionException e) {
                        // A failed restore logs the current user out before the exception
                        // propagates.
                        loginManager.logout(loginManager.getCurrentUser().getProfile());
                        throw e;
                    }
                }
            } else if (rawResult.code() == 200) {
                final T body = rawResult.body();
                // HTTP 200 alone is not success: the body's own flag decides, and the server
                // message becomes the exception text when it is false.
                if (body.isSuccessful()) {
                    return body;
                } else {
                    throw new CommunicationException.Builder().msg(body.getMessage()).build();
                }
            } else {
                // For any other status, such as 500, the error body is read once and parsed for
                // both the message and the error type, and the HTTP code (500) is attached.
                String errorBody = rawResult.errorBody().string();
                throw new CommunicationException.Builder()
                        .msg(errorParser.parseError(errorBody))
                        .addCode(rawResult.code())
                        .addType(errorParser.parseErrorType(errorBody))
                        .build();
            }
        } catch (IOException e) {
            // Any IOException, including one raised while reading the error body, becomes a
            // CommunicationException whose code depends on network availability.
            throw handleHttpIoException();
        }
    }

    // Busy-waits while another request restores the session, up to the time limit
    private void checkOrWaitSessionRestore() {
        // The start time is captured once; the loop ends when the flag clears or 30000 ms have
        // passed, and on timeout it returns silently so the caller goes ahead anyway.
        final long start = System.currentTimeMillis();
        while (triedToRestoreSession.get() && System.currentTimeMillis()-start < RESTORE_SESSION_MAX_WAITING_TIME) {}
    }

    /**
     * When no network is available the code is the no-internet validation code; otherwise it is
     * the generic connection error.
     */
    private CommunicationException handleHttpIoException() {
        final int code;
        if (!networkManager.isAnyNetworkAvailable()) {
            code = ValidationException.ERROR_B_NO_INTERNET_CONNECTION;
        } else {
            code = CommunicationException.CONNECTION_ERROR;
        }

        CommunicationException.Builder builder = new CommunicationException.Builder();
        return builder.addCode(code).build();
    }

    /**
     * The range is turned into a start index and count, e.g. fromIndex 20 and toIndex 40 give
     * start 20 and count 20. The request is authorized automatically.
     */
    public List<Booking> getBookings(int fromIndex, int toIndex) throws CommunicationException {
        final WsRequest bookingsRequest = EverythingRequest.Builder.createRequest();
        bookingsRequest.setStartIndex(fromIndex);
        bookingsRequest.setCount(toIndex - fromIndex);
        final EverythingRequest everythingRequest = new EverythingRequest.Builder()
                .requestBookings(bookingsRequest)
                .build();
        final WsResponse<Everything> everything = getEverything(everythingRequest, true);
        return everything.getFirst().getBookings();
    }

    /**
     * Resends the booking id to the resume-wait endpoint and emits the raw response.
     */
    public Observable<WsResponse> tryAgain(Long id) {
        return observableNotCast(wsBooking.resumeWait(new IdRequest((id))));
    }

    /**
     * Always runs with relogin off, so a 401 on this endpoint never restores a session but is
     * reported as an AuthenticationException.
     */
    private WsResponse<Everything> getEverything(EverythingRequest everythingRequest, boolean authorize) throws CommunicationException {
        if (authorize) {
            everythingRequest.setAuthInfo(makeAutoAuthentication());
        }
        return executeRequest(wsUser.getEverything(everythingRequest), false);
    }

    /**
     * Returns the active credentials, authenticating them on the server first when needed.
     * Anonymous profiles whose authentication fails are replaced by a newly registered anonymous
     * identity, and the replacement is what gets returned.
     */
    private AuthenticationInfo makeAutoAuthentication() throws CommunicationException {
        AuthenticationInfo authenticationInfo = loginManager.getActiveAuthenticationInfo();
        if (authenticationInfo == null) {
            throw new IllegalStateException("Authentication info is null");
        }
        if (!authenticationInfo.isAuthenticatedOnServer()) {
            // The second check under the lock on this ensures that concurrent callers authenticate
            // only once; later threads see the flag set by the first and skip the block.
            synchronized (this) {
                if (!authenticationInfo.isAuthenticatedOnServer()) {
                    if (authenticator != null) {
                        try {
                            // Incomplete credentials raise an AuthenticationException here, which
                            // the catch below handles like a server rejection.
                            if (authenticationInfo.isCorrect()) {
                                final Contact contact = authenticator.authenticate(authenticationInfo);
                                // Once authentication succeeds, the push token is refreshed and
                                // the booker id and account name are recorded as log user
                                // properties.
                                pushTokenManager.updateTokenIfNeeded(true);
                                ApplicationLog.setUserProperty("Booker", contact.getId().toString());
                                // Contacts without an account name are labelled "personal
                                // account".
                                ApplicationLog.setUserProperty("CustomerAccount", StringUtils.isNotEmpty(contact.getAccountName()) ? contact.getAccountName() : "personal account");
                            } else {
                                ApplicationLog.w(TAG, "login or password is empty or null");
                                throw new AuthenticationException("login or password is empty or null");
                            }
                        } catch (AuthenticationException e) {
                            // Only anonymous profiles recover: the old profile is cleared, a new
                            // anonymous identity is registered and saved, and then it is
                            // authenticated. Any other profile gets the exception rethrown.
                            if(authenticationInfo.getProfile() != Profile.ANONYMOUS){
                                throw e;
                            } else {
                                loginManager.clearProfile(authenticationInfo.getProfile());
                                authenticationInfo = authenticator.registerAnonymous();
                                loginManager.saveAuthenticationInfo(authenticationInfo);
                                authenticator.authenticate(authenticationInfo);
                            }
                        }
                    } else {
                        // Only a warning is logged, and the unauthenticated info is still returned
                        // to the caller.
                        ApplicationLog.w(TAG, "Can't authenticate user automatically, because authenticator is null");
                    }
                }
            }
        }
        // This may be the newly registered anonymous info rather than the one read at the start.
        return authenticationInfo;
    }

    /**
     * Marks a failed session restore; because it extends CommunicationException it passes through
     * the throws clauses of login and executeRequest.
     */
    private static class RestoreSessionException extends CommunicationException {}

}
