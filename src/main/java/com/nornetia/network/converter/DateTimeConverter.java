/*
 * Serializes Joda DateTime values as ISO timestamps in UTC without milliseconds, and parses server
 * strings back. Parsing first tries a full ISO date-time and, only if that returns null, a bare
 * ISO date. Both parse helpers log and return null instead of throwing, so a string matching
 * neither form yields null rather than an exception.
 */
package com.nornetia.network.converter;

import static com.nornetia.util.LogUtils.LOGE;

import com.nornetia.util.LogUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Deserializers allow you to provide custom deserialization functions.
 * eg.: Date, DateTime are converted to ISO definition, this converter provides a simple way to convert them from the server to the local device
 * Serializers allow you to provide custom serialization functions
 */
public class DateTimeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    private static final String TAG = LogUtils.makeLogTag(DateTimeConverter.class);

    public final static Type TYPE = new TypeToken<DateTime>() {
    }.getType();

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // Converting to UTC first means an instant at 10:00 in a +02:00 zone prints as 08:00 with
        // a Z suffix, and any milliseconds are dropped.
        DateTimeFormatter dtf = ISODateTimeFormat.dateTimeNoMillis().withZone(DateTimeZone.UTC);
        return new JsonPrimitive(dtf.print(src));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An empty string short-circuits to null without any log entry, unlike an unparseable one.
        if (json.getAsString() != null && !json.getAsString().isEmpty()) {
            String jsonAsString = json.getAsString();

            // The full date-time parse runs first; the date-only parse below is reached only when
            // this returned null.
            DateTime dateTime = deserializeDateTime(jsonAsString);

            if (dateTime == null) {
                dateTime = deserializeDate(jsonAsString);
            }

            // Reaching this point means both helpers already logged their own failure, so one bad
            // string produces three error log entries in total.
            if (dateTime == null) {
                LOGE(TAG, "Impossible to deserialize date or datetime failed: " + jsonAsString);
            }

            // Callers receive null for unparseable input, never a JsonParseException from this
            // method.
            return dateTime;
        } else {
            return null;
        }
    }

    /**
     * Public helper that parses any form Joda's ISO date-time parser accepts, logging and
     * returning null on IllegalArgumentException instead of propagating it.
     */
    public static DateTime deserializeDateTime(String value) {
        try {
            return ISODateTimeFormat.dateTimeParser().parseDateTime(value);
        } catch (IllegalArgumentException e) {
            LOGE(TAG, "deserializeDateTime() failed", e);
            return null;
        }
    }

    /**
     * Accepts only the plain ISO date form; on failure the exception is logged and null is
     * returned.
     */
    public static DateTime deserializeDate(String value) {
        try {
            return ISODateTimeFormat.date().parseDateTime(value);
        } catch (IllegalArgumentException e) {
            LOGE(TAG, "deserializeDate() failed", e);
            return null;
        }
    }

}
