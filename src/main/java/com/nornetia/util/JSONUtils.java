package com.nornetia.util;

import org.json.JSONObject;

/**
 * Typed reads of JSON object values.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * The value under key when it has the given type, else null.
     */
    public static <T> T getJSONObjectValue(JSONObject object, String key, Class<T> type) {
        // A JSON null gives null, as a missing key does.
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return null;
        }
        Object value = object.opt(key);
        // No conversion is made: a number stored as a String gives null when Integer is asked for.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
