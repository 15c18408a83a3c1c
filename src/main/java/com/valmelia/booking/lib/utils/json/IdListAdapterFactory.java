/*
 * After the base write, adds the request's ids as a JSON array under the property name the request
 * itself supplies.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.network.http.request.IdListRequest;

public class IdListAdapterFactory extends TypeAdapterFactory<IdListRequest> {

  public IdListAdapterFactory(Class<? extends IdListRequest> clazz) {
    super(clazz);
  }

  @Override
  protected void beforeWrite(IdListRequest source, JsonElement json) {
    super.beforeWrite(source, json);
    JsonObject jsonObject = (JsonObject) json;
    jsonObject.add(source.getSerializeName(), gson.toJsonTree(source.getIds()));
  }
}
