/*
 * Adds address-specific JSON handling on top of the shared TypeAdapterFactory hooks: extra
 * properties written after an Address is serialized and fields filled in after one is read.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.Address;

public class AddressAdapterFactory extends TypeAdapterFactory<Address> {

  public AddressAdapterFactory(Class<? extends Address> delegateType) {
    super(delegateType);
  }

  @Override
  protected void beforeWrite(Address source, JsonElement json) {
    JsonObject obj = (JsonObject) json;
    obj.addProperty("alias", source.getAlias());
    obj.addProperty("details", source.getAddress());
    obj.addProperty("typeOrdinal", source.getSpecialPlaceType());
  }

  @Override
  protected void afterRead(Address target, JsonElement json) {
    JsonObject obj = (JsonObject) json;

    JsonElement element = obj.get("alias");
    if (!isNull(element)) {
      target.setAlias(element.getAsString());
    }

    // On read, "address" sets the address; "details" sets details and, when "address" is absent,
    // also the address. That way JSON written by beforeWrite, which carries only "details", still
    // gives back the address.
    JsonElement addressElement = obj.get("address");
    if (!isNull(addressElement)) {
      target.setAddress(addressElement.getAsString());
    }

    JsonElement detailsElement = obj.get("details");
    if (!isNull(detailsElement)) {
      target.setDetails(detailsElement.getAsString());

      if (isNull(addressElement)) {
        target.setAddress(detailsElement.getAsString());
      }
    }

    element = obj.get("typeOrdinal");
    if (!isNull(element)) {
      target.setSpecialPlaceType(element.getAsInt());
    }
  }
}
