/*
 * Converts between CreditCard fields and their JSON form. On write it adds the card type as its
 * numeric code, the expiration date in the JSON date format and a defaultForBooking flag. On read
 * it maps these back. Both hooks do nothing when the JSON element is null.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.CreditCardType;
import com.valmelia.booking.lib.utils.DateFormatter;
import com.valmelia.booking.lib.utils.Utilities;

public class CreditCardAdapterFactory extends TypeAdapterFactory<CreditCard> {

  public CreditCardAdapterFactory(Class<? extends CreditCard> delegateType) {
    super(delegateType);
  }

  @Override
  protected void beforeWrite(CreditCard source, JsonElement json) {
    if (!isNull(json)) {
      JsonObject jsonObject = (JsonObject) json;

      CreditCardType type = source.getType();

      jsonObject.addProperty("type", type == null ? null : type.code());
      jsonObject.addProperty("date", DateFormatter.formatCCExpDateForJson(source.getExpirationDate()));

      // The usage code has three states: UNDEFINED omits defaultForBooking entirely,
      // USE_AS_DEFAULT writes true and any other value writes false.
      int usageCode = source.getUsageCode();
      if (usageCode != CreditCard.UNDEFINED) {
        jsonObject.addProperty("defaultForBooking", usageCode == CreditCard.USE_AS_DEFAULT);
      }
    }
  }

  @Override
  protected void afterRead(CreditCard target, JsonElement json) {
    if (!isNull(json)) {
      JsonObject jobj = (JsonObject) json;
      // The "type" code is mapped to a CreditCardType through its "code" field.
      target.setType(Utilities.lookupEnumBy(CreditCardType.class, "code", jobj.get("type").getAsInt()));

      if (!jobj.get("date").isJsonNull()) {
        target.setExpirationDate(DateFormatter.parseCCExpDateFromJson(jobj.get("date").getAsString()));
      }

      JsonElement defaultForBookingElem = jobj.get("defaultForBooking");
      // The flag is optional on read; when it is absent or null, the card's default setting is
      // left as deserialized.
      if (defaultForBookingElem != null && !defaultForBookingElem.isJsonNull()) {
        target.setUseAsDefault(defaultForBookingElem.getAsBoolean());
      }
    }
  }
}
