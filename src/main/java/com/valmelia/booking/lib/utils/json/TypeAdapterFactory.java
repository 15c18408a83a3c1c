/*
 * Base for Gson factories that wrap the delegate adapter of one exact class with hooks. create
 * returns an adapter only when the requested raw type equals customizedClass. That adapter
 * converts through a JsonElement tree, so subclasses can edit the tree before it is written
 * (beforeWrite) or work on it before and after the delegate builds the object (beforeRead,
 * afterRead). The default hooks do nothing, so subclasses override only what they need.
 */
package com.valmelia.booking.lib.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.EndpointDependentEntity;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.io.IOException;
import java.lang.reflect.Field;

public abstract class TypeAdapterFactory<C> implements com.google.gson.TypeAdapterFactory {

    /**
     * Holds the Gson that last called create. It is replaced on every call, not only when the type
     * matches.
     */
    protected Gson gson;
    protected Class<? extends C> customizedClass;

    public TypeAdapterFactory(Class<? extends C> customizedClass) {
        this.customizedClass = customizedClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        this.gson = gson;
        // Equality on the raw type means a subclass of customizedClass gets null here and is left
        // to other factories.
        return customizedClass.equals(type.getRawType()) ? (TypeAdapter<T>) createCustomizedTypeAdapter(gson, (TypeToken<C>) type) : null;
    }

    private TypeAdapter<C> createCustomizedTypeAdapter(Gson gson, TypeToken<C> type) {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise use, and calling it cannot recurse back here.
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                JsonElement tree = delegate.toJsonTree(value);
                if (value != null) {
                    // An EndpointDependentEntity is stamped with source ANDROID before the
                    // subclass hook runs, so beforeWrite sees it and can replace it.
                    if (value instanceof EndpointDependentEntity) {
                        JsonObject object = (JsonObject) tree;
                        object.addProperty("source", "ANDROID");
                    }
                    beforeWrite(value, tree);
                }
                elementAdapter.write(out, tree);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                beforeRead(tree);
                C result = delegate.fromJsonTree(tree);
                // A JSON null yields a null result, so afterRead is skipped rather than given no
                // object.
                if (!tree.isJsonNull()) {
                    afterRead(result, tree);
                }
                return result;
            }
        };
    }

    String getJsonFieldName(String fieldName) {
        try {
            Field field = customizedClass.getDeclaredField(fieldName);
            CustomJsonRule annotation = field.getAnnotation(CustomJsonRule.class);
            return annotation.name();
        } catch (NoSuchFieldException e) {
            ApplicationLog.e(StringUtilities.tag(BookingAdapterFactory.class), "error", e);
            return "";
        }
    }

    protected void beforeWrite(C value, JsonElement jsonElement) {
        // do nothing
    }

    protected void beforeRead(JsonElement jsonElement) {
        // do nothing
    }

    protected void afterRead(C value, JsonElement jsonElement) {
        // do nothing
    }

    boolean isNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }
}
