package com.valmelia.booking.lib.network.http.error;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Reads an error body shaped like the response envelope: "message" holds the text and "type" the
 * error type. A body that is not such a JSON object yields null for both.
 */
public class BErrorParser implements ErrorParser {

    @Override
    public String parseError(String body) {
        return getString(body, "message");
    }

    @Override
    public String parseErrorType(String body) {
        return getString(body, "type");
    }

    private static String getString(String body, String key) {
        try {
            JsonElement json = new JsonParser().parse(body);
            if (!json.isJsonObject()) {
                return null;
            }
            JsonElement value = ((JsonObject) json).get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }
}
