/*
 * String helpers for null and empty checks, case-insensitive comparison, word cutting, array
 * building and joining. The any and all checks use the String isNullOrEmpty, which also treats
 * whitespace-only text as empty.
 */
package com.valmelia.booking.lib.utils;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class StringUtilities {
    @Deprecated
    public static boolean isNullOrEmpty(String value) {
        return StringUtils.isBlank(value);
    }

    @Deprecated
    public static boolean isNullOrEmpty(CharSequence value) {
        return StringUtils.isEmpty(value);
    }

    /**
     * A null array gives true; an empty one gives false.
     */
    public static boolean anyIsNullOrEmpty(String... values) {
        if (values == null) {
            return true;
        }

        for (String value : values) {
            if (isNullOrEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty array gives true.
     */
    public static boolean allIsNullOrEmpty(String... values) {
        if (values == null) {
            return true;
        }

        for (String value : values) {
            if (!isNullOrEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static String tag(Class clazz) {
        return clazz.getName();
    }

    @Deprecated
    public static boolean in(String currentValue, String... values) {
        return ArrayUtils.contains(values, currentValue);
    }

    /**
     * Nulls sort as empty strings; lowercasing uses the default locale.
     */
    public static int compareIgnoreCase(String value1, String value2) {
        if (value1 == null) {
            value1 = StringUtils.EMPTY;
        }
        if (value2 == null) {
            value2 = StringUtils.EMPTY;
        }
        return value1.toLowerCase().compareTo(value2.toLowerCase());
    }

    /**
     * Returns the text up to and including the second space: "New York City" gives "New York ".
     * Fewer than two spaces gives "", and a null string throws.
     */
    public static String getFirstTwoWords(String string){
        int spaces = 0;
        int pos = 0;
        // Advance until the second space has been passed
        while (spaces < 2){
            if (string.length() < pos + 1){
                return "";
            }
            if (string.substring(pos, pos + 1).equals(" ")) {
                spaces++;
            }
            pos++;
        }
        return string.substring(0, pos);
    }

    /**
     * Blank or null input also counts as containing spaces.
     */
    public static boolean containsSpaces(String value) {
        return isNullOrEmpty(value) || value.indexOf(' ') != -1;
    }

    public interface Creator<T> {
        T create(int position);
    }

    /**
     * Fills position i with creator.create(i); a negative count throws NegativeArraySizeException.
     */
    public static String[] create(int count, Creator<String> creator) {
        String array[] = new String[count];
        for (int i = 0; i < count; i++) {
            array[i] = creator.create(i);
        }

        return array;
    }

    public interface StringCreator<T> {
        String create(T object);
    }

    /**
     * An empty list gives an empty string; the delimiter goes only between items.
     */
    public static <T> String join(List<T> list, String delimiter, StringCreator<T> creator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            builder.append(creator.create(list.get(i)));
        }
        return builder.toString();
    }

    public static String trimOrNull(String text) {
        return text != null ? text.trim() : null;
    }

    public static String getTagForAdapter(int pos) {
        return "tag_" + pos;
    }
}
