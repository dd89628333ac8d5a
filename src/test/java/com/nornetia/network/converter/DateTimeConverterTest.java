/*
 * Checks DateTimeConverter alone, registered for DateTimeConverter.TYPE in a fresh Gson so that no
 * other adapter affects the results. Reading accepts full ISO date-times and plain dates and turns
 * empty or unparseable text into null. Writing normalises to UTC at second precision.
 */
package com.nornetia.network.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The server's dates through Gson: full ISO date-times, plain dates as a fallback, null for empty
 * or unreadable text, and UTC without milliseconds on the way out.
 */
@RunWith(AndroidJUnit4.class)
public class DateTimeConverterTest {

    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(DateTimeConverter.TYPE, new DateTimeConverter())
            .create();

    @Test
    public void readsDateTimesAndPlainDates() {
        DateTime dateTime = mGson.fromJson("\"2015-03-09T10:15:30+01:00\"", DateTime.class);
        // The +01:00 offset is applied on reading, so 10:15:30 at +1 becomes 09:15:30 UTC. The
        // comparison uses millis, so the zone held by the result does not matter.
        assertEquals(new DateTime(2015, 3, 9, 9, 15, 30, DateTimeZone.UTC).getMillis(), dateTime.getMillis());

        DateTime date = mGson.fromJson("\"2015-03-09\"", DateTime.class);
        assertEquals(new DateTime(2015, 3, 9, 0, 0).getMillis(), date.getMillis());
    }

    @Test
    public void readsEmptyOrUnreadableTextAsNull() {
        assertNull(mGson.fromJson("\"\"", DateTime.class));
        assertNull(mGson.fromJson("\"next monday\"", DateTime.class));
    }

    @Test
    public void writesUtcWithoutMilliseconds() {
        DateTime dateTime = new DateTime(2015, 3, 9, 11, 15, 30, 250, DateTimeZone.forOffsetHours(1));
        // 11:15:30.250 at +1 is written as 10:15:30Z: it is shifted to UTC and the 250 ms are
        // dropped.
        assertEquals("\"2015-03-09T10:15:30Z\"", mGson.toJson(dateTime, DateTime.class));
    }
}
