/*
 * Shared base for the string-to-enum converters. Gson calls the three-argument deserialize, which
 * reads the JSON value as a string and passes it to the subclass lookup. When that lookup returns
 * null, the subclass fallback from getUnknownValue is used.
 */
package com.nornetia.network.converter;

import com.nornetia.util.LogUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Basic converter to use to convert a string to an Enum
 */
abstract class EnumConverter<T> implements JsonDeserializer<T> {

    private static final String TAG = LogUtils.makeLogTag(EnumConverter.class);

    /**
     * Subclass lookup from the raw string to a constant, where returning null signals that nothing
     * matched.
     */
    protected abstract T deserialize(String value);

    protected abstract T getUnknownValue();

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Numbers and booleans reach the lookup as their text, so a JSON 1 is looked up as "1".
        T t = deserialize(json.getAsString());

        return t == null ? getUnknownValue() : t;
    }

}
