/*
 * Writes a ReferenceType's status as its enum name under "activityStatus" and reads it back, using
 * CURRENT when the property is absent.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.ReferenceType;

public class ReferenceTypeAdapterFactory extends TypeAdapterFactory<ReferenceType> {

  public ReferenceTypeAdapterFactory(Class<? extends ReferenceType> clazz) {
    super(clazz);
  }

  @Override
  protected void beforeWrite(ReferenceType source, JsonElement json) {
    super.beforeWrite(source, json);
    JsonObject obj = (JsonObject) json;
    // Requires a non-null status; the name is later read back with valueOf.
    obj.addProperty("activityStatus", source.getStatus().name());
  }

  @Override
  protected void afterRead(ReferenceType target, JsonElement json) {
    JsonObject obj = (JsonObject) json;
    JsonElement statusElement = obj.get("activityStatus");
    // Enum.valueOf needs an exact, case-sensitive constant name and throws
    // IllegalArgumentException for any other text.
    target.setStatus(isNull(statusElement) ? ReferenceType.Status.CURRENT :
        ReferenceType.Status.valueOf(statusElement.getAsString()));
  }
}
