/*
 * Keeps at most one pending Retrofit call: storing a new call first cancels the previous one, then
 * returns the new call.
 */
package com.valmelia.booking.lib.network;

import com.valmelia.booking.lib.network.http.response.WsResponse;

import retrofit2.Call;

public class SingleCallKeeper<T> {

    private Call<WsResponse<T>> call;

    public Call<WsResponse<T>> getNewCall(Call<WsResponse<T>> newCall) {
        if (call != null) {
            call.cancel();
        }
        call = newCall;
        return call;
    }
}
