/*
 * Retrofit service for saved payment cards. Adding posts the card's own JSON, deleting posts a
 * list of ids, and choosing the default posts a single id.
 */
package com.valmelia.booking.lib.network.services;

import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.network.http.request.AddCreditCardRequest;
import com.valmelia.booking.lib.network.http.request.IdListRequest;
import com.valmelia.booking.lib.network.http.request.IdRequest;
import com.valmelia.booking.lib.network.http.response.WsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WsCard {

    /**
     * The reply's data holds the card as the server stored it, and getFirst reads it, or gives
     * null when the list is empty.
     */
    @POST("card/add")
    Call<WsResponse<CreditCard>> addCreditCard(@Body AddCreditCardRequest r);

    @POST("card/delete")
    Call<WsResponse> deleteCreditCard(@Body IdListRequest r);

    @POST("card/setDefault")
    Call<WsResponse> setDefaultCreditCard(@Body IdRequest r);
}
