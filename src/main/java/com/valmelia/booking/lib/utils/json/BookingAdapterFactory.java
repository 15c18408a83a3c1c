/*
 * Customizes how Booking objects are serialized: enum-like fields (payment method, status, price
 * visibility) are written as codes or names and mapped back to enum values on read. The 3-D Secure
 * receipt id is written only when the injected BookingPropertiesProvider reports 3-D Secure as
 * enabled.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.utils.Utilities;

import java.util.Locale;

public class BookingAdapterFactory extends TypeAdapterFactory<Booking> {

  public BookingAdapterFactory(Class<? extends Booking> clazz) {
    super(clazz);
  }

  @Override
  protected void beforeWrite(Booking booking, JsonElement json) {
    super.beforeWrite(booking, json);
    JsonObject jsonObj = (JsonObject) json;
    // A null payment method adds an explicit JSON null under that field; otherwise the
    // PaymentType's numeric code is written.
    jsonObj.addProperty(getJsonFieldName("methodOfPayment"), booking.getMethodOfPayment() == null ? null : booking
        .getMethodOfPayment().code());

    // The 3-D Secure flag is looked up through the Injector on every write, so a change to the
    // setting affects the next serialization.
    if (Injector.getInstance().inject(BookingPropertiesProvider.class).is3dSecureEnabled()) {
      jsonObj.addProperty("receiptId", booking.getReceiptId());
    }

    BookingStatus status = booking.getStatus();
    if (status != null) {
      jsonObj.addProperty("status", status.getJsonName());
    }

    if (booking.getPriceVisibleType() != null) {
      jsonObj.addProperty(getJsonFieldName("priceVisibleType"), booking.getPriceVisibleType().getId());
    }
  }

  @Override
  protected void afterRead(Booking booking, JsonElement json) {
    JsonObject jsonObject = (JsonObject) json;
    String methodOfPaymentField = getJsonFieldName("methodOfPayment");
    JsonElement currentJsonElement = jsonObject.get(methodOfPaymentField);
    // The numeric code is matched against PaymentType's "code" field. The result is set even if no
    // constant matches.
    if (!isNull(currentJsonElement)) {
      PaymentType paymentType = Utilities.lookupEnumBy(PaymentType.class, "code", currentJsonElement.getAsInt());
      booking.setMethodOfPayment(paymentType);
    }

    currentJsonElement = jsonObject.get("status");
    if (!isNull(currentJsonElement)) {
      // The status is lower-cased before it is matched against jsonName, so "Active" and "active"
      // give the same key. Locale.ENGLISH keeps the mapping the same on every device locale, for
      // example "I" always becomes "i".
      BookingStatus status = Utilities.lookupEnumBy(BookingStatus.class, "jsonName", currentJsonElement
          .getAsString().toLowerCase(Locale.ENGLISH));
      booking.setStatus(status);
    }

    currentJsonElement = jsonObject.get(getJsonFieldName("priceVisibleType"));
    if (!isNull(currentJsonElement)) {
      booking.setPriceVisibleType(Utilities.lookupEnumBy(PriceVisibleType.class, "id",
          currentJsonElement.getAsInt()));
    }
  }
}
