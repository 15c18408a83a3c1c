/*
 * Declares the booking endpoints of the web service as a Retrofit interface. Each method is a POST
 * whose single parameter becomes the request body and whose reply is wrapped in WsResponse.
 * Retrofit generates the implementation, and each method returns an unexecuted Call, so nothing is
 * sent until the caller executes or enqueues it. A Call can run only once, so clone it to retry.
 * Paths have no leading slash, so they resolve relative to the Retrofit base URL.
 */
package com.valmelia.booking.lib.network.services;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CheckBookingAvailabilityResponse;
import com.valmelia.booking.lib.model.CheckDropAvailabilityResponse;
import com.valmelia.booking.lib.model.FlightDatesResponse;
import com.valmelia.booking.lib.model.FlightResponse;
import com.valmelia.booking.lib.model.ResponseTime;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.http.request.BookingVehicleInfoRequest;
import com.valmelia.booking.lib.network.http.request.CapacityManagementCheckRequest;
import com.valmelia.booking.lib.network.http.request.CheckBookingAvailabilityRequest;
import com.valmelia.booking.lib.network.http.request.CheckStopAvailabilityRequest;
import com.valmelia.booking.lib.network.http.request.ConfirmBookingRequest;
import com.valmelia.booking.lib.network.http.request.ConfirmRequest;
import com.valmelia.booking.lib.network.http.request.FlightDatesRequest;
import com.valmelia.booking.lib.network.http.request.FlightDetailsReq;
import com.valmelia.booking.lib.network.http.request.FlightDetailsValidationRequest;
import com.valmelia.booking.lib.network.http.request.GetResponseTimeRequest;
import com.valmelia.booking.lib.network.http.request.IdRequest;
import com.valmelia.booking.lib.network.http.request.ReceiptRequest;
import com.valmelia.booking.lib.network.http.request.ReferencesRequest;
import com.valmelia.booking.lib.network.http.request.RouteListRequest;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.network.http.request.SurveyRequest;
import com.valmelia.booking.lib.network.http.request.UpdatePushNotificationStatusRequest;
import com.valmelia.booking.lib.network.http.response.BookingPhotosResponse;
import com.valmelia.booking.lib.network.http.response.BookingVehicleInfoResponse;
import com.valmelia.booking.lib.network.http.response.CancellationResultResponse;
import com.valmelia.booking.lib.network.http.response.CapacityManagementCheckResponse;
import com.valmelia.booking.lib.network.http.response.FlightValidationRecord;
import com.valmelia.booking.lib.network.http.response.ReferenceResponseResult;
import com.valmelia.booking.lib.network.http.response.WsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WsBooking {

    /**
     * Conversion of the body and the reply to and from the wire format is done by the converter
     * registered on the Retrofit instance.
     */
    @POST("booking/checkBookingAvailability")
    Call<WsResponse<CheckBookingAvailabilityResponse>> checkBookingAvailability(@Body CheckBookingAvailabilityRequest r);

    @POST("booking/confirmCompletion")
    Call<WsResponse<Booking>> confirmCompletion(@Body ConfirmBookingRequest request);

    @POST("booking/confirmCompletionWithDefaultGrats")
    Call<WsResponse<Booking>> confirmCompletionWithDefaultGrats(@Body ConfirmRequest r);

    @POST("booking/checkDropAvailability")
    Call<WsResponse<CheckDropAvailabilityResponse>> checkDropAvailability(@Body CheckStopAvailabilityRequest r);

    /**
     * The Java name getFlightDates is shorter than its path, so search by path when matching calls
     * with the server.
     */
    @POST("booking/getFlightNearestDatesWithDepartureAirportList")
    Call<WsResponse<FlightDatesResponse>> getFlightDates(@Body FlightDatesRequest r);

    @POST("booking/flightDetails")
    Call<WsResponse<FlightResponse>> flightDetails(@Body FlightDetailsReq r);

    /**
     * The fully qualified retrofit2.Call is the same type as the imported Call. The raw WsResponse
     * carries no payload type argument, so any payload reaches the caller untyped; sendRating,
     * resumeWait and updatePushNotificationStatus are declared the same way.
     */
    @POST("booking/receipt")
    retrofit2.Call<WsResponse> sendReceipt(@Body ReceiptRequest r);

    /**
     * Sends the whole Booking as the body and gets a Booking back; getBookingPrice and
     * cancelBooking also send a full Booking.
     */
    @POST("booking/update")
    retrofit2.Call<WsResponse<Booking>> update(@Body Booking booking);

    @POST("booking/getVehicleInfo")
    retrofit2.Call<WsResponse<BookingVehicleInfoResponse>> getVehicleInfo(@Body BookingVehicleInfoRequest request);

    /**
     * The path ends in a 2, as do findRoute2 and cancel2, but the method names omit it.
     */
    @POST("booking/getPrice2")
    retrofit2.Call<WsResponse<Booking>> getBookingPrice(@Body Booking request);

    @POST("booking/survey")
    retrofit2.Call<WsResponse> sendRating(@Body SurveyRequest request);

    /**
     * getBookingPhotos, getBookingRoute and resumeWait all send an IdRequest body.
     */
    @POST("booking/getBookingPhotos")
    retrofit2.Call<WsResponse<BookingPhotosResponse>> getBookingPhotos(@Body IdRequest r);

    @POST("booking/findRoute2")
    Call<WsResponse<RoutePointRecord>> findRoute(@Body RouteListRequest r);

    @POST("booking/getBookingRoute")
    Call<WsResponse<RoutePointRecord>> getBookingRoute(@Body IdRequest r);

    @POST("booking/resumeWait")
    Call<WsResponse> resumeWait(@Body IdRequest r);

    /**
     * loadVehicles below sends the same GetResponseTimeRequest body type but uses a different path
     * and result type.
     */
    @POST("booking/getResponseTime")
    Call<WsResponse<ResponseTime>> getResponseTime(@Body GetResponseTimeRequest r);

    @POST("booking/validateFlightDate")
    Call<WsResponse<FlightValidationRecord>> validateFlightDate(@Body FlightDetailsValidationRequest request);

    @POST("booking/cmCheck")
    Call<WsResponse<CapacityManagementCheckResponse>> checkCapacityManagement(@Body CapacityManagementCheckRequest request);

    @POST("booking/updatePushNotificationStatus")
    Call<WsResponse> updatePushNotificationStatus(@Body UpdatePushNotificationStatusRequest request);

    @POST("booking/loadVehicles")
    Call<WsResponse<VehicleInfo>> loadVehicles(@Body GetResponseTimeRequest r);

    @POST("booking/findReferences")
    Call<WsResponse<ReferenceResponseResult>> findReferences(@Body ReferencesRequest request);

    @POST("booking/cancel2")
    Call<WsResponse<CancellationResultResponse>> cancelBooking(@Body Booking booking);
}
