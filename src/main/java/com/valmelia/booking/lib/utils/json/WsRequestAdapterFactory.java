/*
 * Flattens a WsRequest's additional parameters into the top level of its JSON after the delegate
 * has written the regular fields.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.network.http.request.WsRequest;

import java.util.Map;

public class WsRequestAdapterFactory extends TypeAdapterFactory<WsRequest> {

    public WsRequestAdapterFactory(Class<? extends WsRequest> clazz) {
        super(clazz);
    }

    @Override
    protected void beforeWrite(WsRequest value, JsonElement jsonElement) {
        super.beforeWrite(value, jsonElement);

        JsonObject object = (JsonObject) jsonElement;

        if (value.getAdditionalParams() != null) {
            // Each entry becomes a string member. An entry whose key equals an existing member
            // replaces it, because it is added last.
            for (Map.Entry<String, String> entry : value.getAdditionalParams().entrySet()) {
                object.addProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
