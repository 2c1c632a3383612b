package com.intuit.mobile.taxcaster.base.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads of primitive members from the screen JSON: a missing object, key or JSON null
 * gives null (or the default).
 */
public class JsonUtils {

    public static boolean isNotNull(JsonElement element) {
        return element != null && !element.isJsonNull();
    }

    public static String getAsPrimitiveString(JsonObject obj, String key) {
        JsonElement element = obj == null ? null : obj.get(key);
        // Objects and arrays also give null, so only strings, numbers and booleans are read.
        if (!isNotNull(element) || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }

    public static boolean getAsPrimitiveBoolean(JsonObject obj, String key, boolean defaultValue) {
        String value = getAsPrimitiveString(obj, key);
        // Only "true", in any case, is true; "yes" or 1 give false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static long getAsPrimitiveLong(JsonObject obj, String key, long defaultValue) {
        String value = getAsPrimitiveString(obj, key);
        // A non-integer such as "1.5" throws NumberFormatException; only a missing value gives the
        // default.
        return value == null ? defaultValue : Long.parseLong(value);
    }
}
