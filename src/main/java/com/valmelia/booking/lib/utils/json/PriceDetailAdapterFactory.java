/*
 * Writes a PriceDetail's type as the enum constant's name and, on read, maps that name back to a
 * PriceDetail.Type, alongside the base hooks.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.PriceDetail;
import com.valmelia.booking.lib.utils.Utilities;

public class PriceDetailAdapterFactory extends TypeAdapterFactory<PriceDetail> {

  public PriceDetailAdapterFactory(Class<? extends PriceDetail> clazz) {
    super(clazz);
  }

  @Override
  protected void beforeWrite(PriceDetail source, JsonElement json) {
    super.beforeWrite(source, json);

    JsonObject jobj = (JsonObject) json;
    PriceDetail.Type detailType = source.getType();

    if (detailType != null) {
      jobj.addProperty("type", detailType.name());
    }
  }

  @Override
  protected void afterRead(PriceDetail target, JsonElement json) {
    super.afterRead(target, json);

    JsonObject jobj = (JsonObject) json;
    JsonElement typeElement = jobj.get("type");
    if (!isNull(typeElement)) {
      // A missing or null "type" leaves the type as the base read set it.
      target.setType(Utilities.lookupEnumByName(PriceDetail.Type.class, typeElement.getAsString()));
    }
  }
}
