/*
 * Converts Joda DateTime values to and from plain ISO calendar dates, writing only the
 * year-month-day part and parsing that same form back into a DateTime.
 */
package com.nornetia.network.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Date;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class DateConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    public final static Type TYPE = new TypeToken<Date>() {
    }.getType();

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // Only yyyy-MM-dd is printed, so the hour, minutes and zone of the source value are lost
        // on output.
        return new JsonPrimitive(ISODateTimeFormat.date().print(src));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An empty string gives null instead of a parse error, while a malformed non-empty string
        // still throws IllegalArgumentException from the Joda parser.
        if (json.getAsString() != null && !json.getAsString().isEmpty())
            return ISODateTimeFormat.date().parseDateTime(json.getAsString());
        else
            return null;
    }

}
