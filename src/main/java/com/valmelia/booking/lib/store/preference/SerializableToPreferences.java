package com.valmelia.booking.lib.store.preference;

import java.util.Collection;
import java.util.Map;

/**
 * Object saved to shared preferences as string values, one per key; see PreferenceWriter.
 */
public interface SerializableToPreferences {

    /**
     * Every key the object reads, so it can be loaded and cleaned.
     */
    Collection<String> keys();

    void write(Map<String, String> storage);

    /**
     * Keys that are not stored come through as null.
     */
    void read(Map<String, String> storage);
}
