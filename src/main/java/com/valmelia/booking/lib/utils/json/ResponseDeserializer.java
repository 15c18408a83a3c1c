/*
 * Turns a JSON response envelope into a WsResponse. The scalar members totalRecords, startIndex,
 * message and successful are copied when they are not JSON null. A non-empty data array is passed
 * to deserializeData, which by default decodes only its first element into the class given to the
 * constructor. Subclasses can override deserializeData to decode more of the array.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valmelia.booking.lib.network.http.response.WsResponse;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class ResponseDeserializer<T> implements JsonDeserializer<WsResponse<T>> {

    /**
     * Target class for the decoded data element. It is a raw Class, so the value returned by
     * context.deserialize is assigned to T without a checked cast.
     */
    private Class clazz;

    public ResponseDeserializer(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public WsResponse<T> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        WsResponse<T> response = new WsResponse<T>();
        JsonObject object = (JsonObject) jsonElement;
        JsonElement totalRecordsElement = object.get("totalRecords");
        if (!totalRecordsElement.isJsonNull()) {
            response.setTotalRecords(totalRecordsElement.getAsLong());
        }
        JsonElement startIndexElement = object.get("startIndex");
        if (!startIndexElement.isJsonNull()) {
            response.setStartIndex(startIndexElement.getAsLong());
        }
        JsonElement messageElement = object.get("message");
        if (!messageElement.isJsonNull()) {
            response.setMessage(messageElement.getAsString());
        }
        JsonElement successfulElement = object.get("successful");
        if (!successfulElement.isJsonNull()) {
            response.setSuccessful(successfulElement.getAsBoolean());
        }
        JsonElement dataElement = object.get("data");
        // A missing or null data member becomes an empty array. The response then keeps whatever
        // data WsResponse starts with, and deserializeData is never called with an empty array.
        JsonArray dataArray = dataElement == null || dataElement.isJsonNull()
                ? new JsonArray() : dataElement.getAsJsonArray();
        if (dataArray.size() > 0) {
            response.setData(deserializeData(context, dataArray));
        }
        return response;
    }

    protected List<T> deserializeData(JsonDeserializationContext context, JsonArray jsonElements) {
        JsonElement element = jsonElements.get(0);
        T data = context.deserialize(element, clazz);
        // Arrays.asList gives a fixed-size list of one element. For data [a, b, c], the result
        // holds only the decoded a.
        return Arrays.asList(data);
    }
}
