/*
 * Post-processes the deserialized Everything object after the base read. It turns the
 * "bookingSettings" object into a flat list of key/value BookingProperty entries and attaches any
 * default account credit card to the contact. It also builds the list of allowed payment methods
 * from "accountMops". The card is parsed with the shared gson instance, so the card's own adapter
 * rules apply.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.utils.Utilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EverythingAdapterFactory extends TypeAdapterFactory<Everything> {

  public EverythingAdapterFactory(Class<? extends Everything> clazz) {
    super(clazz);
  }

  @Override
  protected void afterRead(Everything target, JsonElement json) {
    super.afterRead(target, json);

    JsonObject jObj = (JsonObject) json;
    JsonElement child = jObj.get("bookingSettings");

    if (!isNull(child)) {
      JsonObject settings = child.getAsJsonObject();
      if (!isNull(settings)) {
        List<BookingProperty> properties = parseBookingProperties(settings);
        target.setSettings(properties);
      }

      // The parsed card is flagged as the account default before it is stored; this path expects
      // target.getContact() to be non-null.
      JsonElement accountCCJsonElement = child.getAsJsonObject().get("defaultAccountCreditCard");
      if (!isNull(accountCCJsonElement)) {
        CreditCard accountCreditCard = gson.fromJson(accountCCJsonElement, CreditCard.class);
        accountCreditCard.setDefaultAccountCreditCard(true);
        target.getContact().setDefaultAccountCreditCard(accountCreditCard);
      }
    }

    json = jObj.get("accountMops");
    // Keeps only entries whose "allowed" is true, in array order, and drops ids that match no
    // PaymentType. For example, [{id:1,allowed:true},{id:2,allowed:false}] keeps only the type
    // with code 1.
    if (!isNull(json)) {
      List<PaymentType> mopList = new ArrayList<>(4);
      JsonArray mops = json.getAsJsonArray();
      for (int i = 0; i < mops.size(); i++) {
        JsonObject mopJson = (JsonObject) mops.get(i);
        JsonElement allowedVal = mopJson.get("allowed");
        if (allowedVal.isJsonNull() || !allowedVal.getAsBoolean()) {
          continue;
        }

        PaymentType mop = Utilities.lookupEnumBy(PaymentType.class, "code", mopJson.get("id")
            .getAsInt());

        if (mop != null) {
          mopList.add(mop);
        }
      }

      target.setMops(mopList);
    }
  }

  /**
   * For example, {"a":1,"source":"x","params3DS":{"k":"v"},"b":2} gives a="1" and 3DSk="v".
   * "source" and "lastUpdateTimestamp" are skipped only at the top level. A JSON-null params3DS is
   * stored as an ordinary entry with a null value.
   */
  private List<BookingProperty> parseBookingProperties(JsonObject json) {
    LinkedList<BookingProperty> properties = new LinkedList<>();

    // entries nested under 'params3DS' are stored with a "3DS" prefix; entries after it are not processed
    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
      if ("params3DS".equals(entry.getKey()) && !entry.getValue().isJsonNull()) {
        Set<Map.Entry<String, JsonElement>> params3DSEntries = entry.getValue().getAsJsonObject().entrySet();

        for (Map.Entry<String, JsonElement> paramEntry : params3DSEntries) {
          processEntry(properties, paramEntry, "3DS");
        }

        break;
      }

      // skip some settings
      if ("source".equals(entry.getKey()) || "lastUpdateTimestamp".equals(entry.getKey())) {
        continue;
      }

      processEntry(properties, entry, "");
    }

    return properties;
  }

  /**
   * Primitives keep their text form (5 becomes "5", true becomes "true"); objects and arrays are
   * stored as their JSON text, and JSON null becomes a null value.
   */
  private void processEntry(List<BookingProperty> properties, Map.Entry<String, JsonElement> entry, String prefix) {
    String value;

    if (entry.getValue().isJsonNull()) {
      value = null;
    } else {
      value = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString();
    }

    properties.add(new BookingProperty(prefix + entry.getKey(), value));
  }

}
