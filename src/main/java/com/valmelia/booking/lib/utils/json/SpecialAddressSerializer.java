/*
 * Makes a SpecialAddress appear in JSON as just its wrapped Address. Serialization writes only
 * getAddressRef() through the context. Deserialization decodes the same JSON as an Address and
 * wraps it in a new SpecialAddress, so no other SpecialAddress state is written or restored.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.SpecialAddress;

import java.lang.reflect.Type;

public class SpecialAddressSerializer implements JsonSerializer<SpecialAddress>, JsonDeserializer<SpecialAddress> {

    @Override
    public JsonElement serialize(SpecialAddress src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src.getAddressRef());
    }

    @Override
    public SpecialAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Address address = context.deserialize(json, Address.class);
        SpecialAddress specialAddress = new SpecialAddress();
        specialAddress.setAddressRef(address);
        return specialAddress;
    }
}
