/*
 * Copies any SerializableToPreferences object to and from SharedPreferences as string values,
 * building each stored key by putting a prefix in front of the object's field key. The object
 * supplies its key list and fills or reads a String map; this class turns keys into stored names
 * and handles the editor. Each public operation has an overload that takes an Editor, so callers
 * can batch several objects into one commit.
 */
package com.valmelia.booking.lib.store.preference;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferenceWriter {

    private SharedPreferences preferences;

    public PreferenceWriter(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Every key from keys() goes into the map. A key that is not stored maps to null, so read()
     * always receives the full key set.
     */
    public void read(String prefix, SerializableToPreferences serializable) {
        Map<String, String> values = new HashMap<String, String>();
        for (String key : serializable.keys()) {
            String value = preferences.getString(createKey(prefix, key), null);
            values.put(key, value);
        }

        serializable.read(values);
    }

    /**
     * Opens its own editor and commits it synchronously once all of the object's values are
     * staged.
     */
    public void write(String prefix, SerializableToPreferences serializable) {
        SharedPreferences.Editor editor = preferences.edit();
        write(editor, prefix, serializable);
        editor.commit();
    }

    /**
     * Stages the values only and does not commit; the caller has to commit or apply the editor.
     * Only the keys the object puts in its map are written.
     */
    public void write(SharedPreferences.Editor editor, String prefix, SerializableToPreferences serializable) {
        Map<String, String> map = new HashMap<String, String>();
        serializable.write(map);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(createKey(prefix, entry.getKey()), entry.getValue());
        }
    }

    public void clean(String prefix, SerializableToPreferences serializable) {
        SharedPreferences.Editor editor = preferences.edit();
        clean(editor, prefix, serializable);
        editor.commit();
    }

    /**
     * Putting null for a string key removes that key from the preferences. Only the keys listed by
     * keys() are cleared, and nothing is committed here.
     */
    public void clean(SharedPreferences.Editor editor, String prefix, SerializableToPreferences serializable) {
        for (String key : serializable.keys()) {
            editor.putString(createKey(prefix, key), null);
        }
    }

    /**
     * Plain concatenation with no separator: prefix "a" and key "b" give "ab", so any separator
     * has to be part of the prefix itself.
     */
    private String createKey(String prefix, String key) {
        return prefix + key;
    }

}
