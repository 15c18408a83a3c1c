/*
 * Builds the single Gson configuration used to turn the app's model and request objects into JSON
 * and back. It registers response deserializers for two WsResponse types, a SpecialAddress
 * serializer, and one TypeAdapterFactory per model class so their before/after hooks run. It also
 * adds exclusion rules driven by the CustomJsonRule annotation. Each JsonSerializer builds its own
 * Gson in the constructor and uses it for toJson and both fromJson variants.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AirportAddress;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.PriceDetail;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.http.request.AddCreditCardRequest;
import com.valmelia.booking.lib.network.http.request.IdListRequest;
import com.valmelia.booking.lib.network.http.request.RegistrationRequest;
import com.valmelia.booking.lib.network.http.request.WsRequest;
import com.valmelia.booking.lib.network.http.response.WsResponse;

public class JsonSerializer {
    private static GsonBuilder gsonBuilder;
    private Gson gson;

    public JsonSerializer() {
        gson = createGson();
    }

    /**
     * Every call builds a new Gson from a local builder. Callers that need the same rules outside
     * a JsonSerializer can call this directly.
     */
    public static Gson createGson() {
      GsonBuilder gsonBuilder = new GsonBuilder();
      // Each WsResponse parameterization needs its own registration because the TypeToken captures
      // the full generic type; other WsResponse types fall back to Gson's default handling.
      gsonBuilder.registerTypeAdapter(new TypeToken<WsResponse<UserDetails>>() {}.getType(),
          new ResponseDeserializer<>(UserDetails.class));

      gsonBuilder.registerTypeAdapter(new TypeToken<WsResponse<Everything>>() {}.getType(),
          new ResponseDeserializer<>(Everything.class));

      gsonBuilder.registerTypeAdapter(new TypeToken<SpecialAddress>() {}.getType(), new SpecialAddressSerializer());

      gsonBuilder.registerTypeAdapterFactory(new BookingAdapterFactory(Booking.class));
      gsonBuilder.registerTypeAdapterFactory(new WsRequestAdapterFactory(WsRequest.class));
      gsonBuilder.registerTypeAdapterFactory(new StopAdapterFactory(BookingStop.class));
      gsonBuilder.registerTypeAdapterFactory(new AddressAdapterFactory(Address.class));
      // AirportAddress and AddCreditCardRequest get separate registrations with the address and
      // credit card factories, so those hooks also run for these classes.
      gsonBuilder.registerTypeAdapterFactory(new AddressAdapterFactory(AirportAddress.class));
      gsonBuilder.registerTypeAdapterFactory(new CreditCardAdapterFactory(CreditCard.class));
      gsonBuilder.registerTypeAdapterFactory(new CreditCardAdapterFactory(AddCreditCardRequest.class));
      gsonBuilder.registerTypeAdapterFactory(new ReferenceTypeAdapterFactory(ReferenceType.class));
      gsonBuilder.registerTypeAdapterFactory(new EverythingAdapterFactory(Everything.class));
      gsonBuilder.registerTypeAdapterFactory(new PriceDetailAdapterFactory(PriceDetail.class));
      gsonBuilder.registerTypeAdapterFactory(new IdListAdapterFactory(IdListRequest.class));

      // Anonymous subclasses with no overrides: these classes go through TypeAdapterFactory with
      // its default hooks.
      gsonBuilder.registerTypeAdapterFactory(new TypeAdapterFactory<Contact>(Contact.class) {
      });

      gsonBuilder.registerTypeAdapterFactory(new TypeAdapterFactory<Reference>(Reference.class) {
      });

      gsonBuilder.registerTypeAdapterFactory(new TypeAdapterFactory<RegistrationRequest>(RegistrationRequest
          .class) {
      });

      gsonBuilder.registerTypeAdapterFactory(new TypeAdapterFactory<BookingExtraValue>(BookingExtraValue.class) {
      });

      gsonBuilder.registerTypeAdapterFactory(new TypeAdapterFactory<AuthenticationInfo>(AuthenticationInfo.class) {
      });

      // Read and write exclusions differ only in which CustomJsonRule flag they check.
      gsonBuilder.addSerializationExclusionStrategy(new JsonSerializationExclusionStrategy());
      gsonBuilder.addDeserializationExclusionStrategy(new JsonDeserializationExclusionStrategy());
      // Null fields are written as JSON null instead of being left out.
      gsonBuilder.serializeNulls();

      return gsonBuilder.create();
    }

    public String toJson(Object entity) {
        return gson.toJson(entity);
    }

    /**
     * Gson returns null for null or empty input. Only JsonParseException is wrapped, with code
     * RESPONSE_PARSING_ERROR; other exceptions propagate.
     */
    public <T> T fromJson(Class<T> clazz, String json) throws CommunicationException {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new CommunicationException.Builder()
                    .exception(e)
                    .addCode(CommunicationException.RESPONSE_PARSING_ERROR)
                    .build();
        }
    }

    /**
     * Unlike the Class variant, a JsonParseException from this overload propagates unwrapped.
     */
    public <T> T fromJson(TypeToken<T> typeToken, String json) {
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * On write, a field is skipped when it has CustomJsonRule with write() false. Any class
     * carrying CustomJsonRule is skipped whatever its flags say.
     */
    private static class JsonSerializationExclusionStrategy implements ExclusionStrategy {

      @Override
      public boolean shouldSkipField(FieldAttributes field) {
        final CustomJsonRule ann = field.getAnnotation(CustomJsonRule.class);
        return (ann != null && !ann.write());
      }

      @Override
      public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(CustomJsonRule.class) != null;
      }
    }

    /**
     * Mirrors the write strategy but checks read(), so a field can be written and not read, or the
     * reverse.
     */
    private static class JsonDeserializationExclusionStrategy implements ExclusionStrategy {

      @Override
      public boolean shouldSkipField(FieldAttributes field) {
        final CustomJsonRule ann = field.getAnnotation(CustomJsonRule.class);
        return (ann != null && !ann.read());
      }

      @Override
      public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(CustomJsonRule.class) != null;
      }
    }
}
