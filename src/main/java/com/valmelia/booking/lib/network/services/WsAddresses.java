/*
 * Retrofit service for address calls. Each method posts its body as JSON to a path under the base
 * URL and returns a Call typed with the WsResponse envelope. As with any Retrofit Call, nothing is
 * sent until it is executed or enqueued.
 */
package com.valmelia.booking.lib.network.services;

import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.QueryCorrectionAddress;
import com.valmelia.booking.lib.network.http.request.AddressRequest;
import com.valmelia.booking.lib.network.http.request.AddressesForLocationRequest;
import com.valmelia.booking.lib.network.http.response.WsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WsAddresses {

    @POST("address/findByPoint")
    Call<WsResponse<Address>> findAddressesByPoint(@Body AddressesForLocationRequest r);

    /**
     * The request's pattern is set only through setPattern, so callers set it before passing the
     * request here.
     */
    @POST("address/searchWithCorrection")
    Call<WsResponse<QueryCorrectionAddress>> searchListWithCorrection(@Body AddressRequest r);

    /**
     * Creates or updates a favourite address; the reply's data holds the address id.
     */
    @POST("address/update")
    Call<WsResponse<String>> updateAddresses(@Body Address address);

    /**
     * The reply is a raw WsResponse, so its data is untyped and callers read only the success flag
     * and message.
     */
    @POST("address/delete")
    Call<WsResponse> deleteAddress(@Body Address address);
}
