/*
 * Each test builds a BookingPreview from a small JSON object through the app's Gson setup and
 * checks one rule on it. Times are made relative to the current time, so a class ending in two
 * hours is always upcoming and one that ended an hour ago is always past, whatever day the test
 * runs.
 */
package com.nornetia.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.Gson;
import com.nornetia.R;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.util.GsonUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules a booking read from the server follows: which state label a class shows, when it can
 * be booked, its seats, its price for a quantity, and when two entries are the same class.
 */
@RunWith(AndroidJUnit4.class)
public class BookingRulesTest {

    private final Gson mGson = GsonUtils.createGsonBuilder(true);

    private BookingPreview booking(String json) {
        return mGson.fromJson(json, BookingPreview.class);
    }

    /**
     * Quoted ISO-8601 time hoursFromNow hours from now; a negative value gives a past time, so
     * at(-1) is one hour ago.
     */
    private static String at(int hoursFromNow) {
        return "\"" + DateTime.now().plusHours(hoursFromNow).toString() + "\"";
    }

    @Test
    public void stateLabelsFollowTheirPriority() {
        // A booking with no state gets the free-access label; each following line sets one state
        // and expects its own label.
        assertEquals(R.string.booking_free_access_list, booking("{\"id\":\"1\"}").getStateContext(false).mStringResId);
        assertEquals(R.string.booking_booked, booking("{\"id\":\"1\",\"state\":\"attending\"}").getStateContext(false).mStringResId);
        assertEquals(R.string.booking_full_access, booking("{\"id\":\"1\",\"state\":\"full\"}").getStateContext(false).mStringResId);
        assertEquals(R.string.booking_can_waiting, booking("{\"id\":\"1\",\"state\":\"can_waiting\"}").getStateContext(true).mStringResId);
        assertEquals(R.string.booking_finished, booking("{\"id\":\"1\",\"state\":\"finished\"}").getStateContext(true).mStringResId);
    }

    @Test
    public void onlyOpenComingClassesCanBeBooked() {
        // Open states (can_attending, can_waiting) with an end two hours ahead can be booked; an
        // end an hour ago or a full class cannot.
        assertTrue(booking("{\"state\":\"can_attending\",\"ended_at\":" + at(2) + "}").canSubscribe());
        assertTrue(booking("{\"state\":\"can_waiting\",\"ended_at\":" + at(2) + "}").canSubscribe());
        assertFalse(booking("{\"state\":\"can_attending\",\"ended_at\":" + at(-1) + "}").canSubscribe());
        assertFalse(booking("{\"state\":\"full\",\"ended_at\":" + at(2) + "}").canSubscribe());
        assertTrue(booking("{\"state\":\"waiting\"}").isSubscribed());
        assertFalse(booking("{\"state\":\"can_waiting\"}").isSubscribed());
    }

    @Test
    public void seatsCountAttendeesAgainstTheLimit() {
        BookingPreview spinning = booking("{\"attending_count\":8,\"attending_limit\":15}");
        assertEquals("8/15", spinning.getParticipantsCount());
        // 8 booked out of a limit of 15 leaves 15 - 8 = 7 seats; with a limit of 0 the count shows
        // as a dash.
        assertEquals(7, spinning.getMaxAvailableToBook());
        assertEquals("-", booking("{\"attending_count\":3,\"attending_limit\":0}").getParticipantsCount());
    }

    @Test
    public void priceIsPerPersonUnlessPrivateGroup() {
        Locale locale = Locale.getDefault();
        // The default locale is set to the US so the USD amounts format as "$36"; the finally
        // restores it, since the default is shared by every later test in the process.
        Locale.setDefault(Locale.US);
        try {
            String prices = "\"price\":{\"unit_amount\":12,\"currency\":\"USD\"},\"price_group\":{\"unit_amount\":50,\"currency\":\"USD\"}";
            // 12 per person times 3 gives $36; quantity 0 still shows the single price $12; a
            // private group takes the group price $50 whatever the quantity.
            assertEquals("$36", booking("{" + prices + ",\"purchase\":{\"quantity\":3}}").getPriceFromQuantity());
            assertEquals("$12", booking("{" + prices + ",\"purchase\":{\"quantity\":0}}").getPriceFromQuantity());
            assertEquals("$50", booking("{" + prices + ",\"purchase\":{\"quantity\":3,\"private_group\":true}}").getPriceFromQuantity());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void sameClassByIdOrByTimesAndName() {
        String times = "\"started_at\":" + at(1) + ",\"ended_at\":" + at(2);
        BookingPreview yoga = booking("{\"id\":\"1\",\"name\":\"Yoga\"," + times + "}");
        // The same id matches even with another name; another id with the same name and times
        // matches too; another id and another name do not.
        assertTrue(yoga.isSameBooking(booking("{\"id\":\"1\",\"name\":\"Other\"," + times + "}")));
        assertTrue(yoga.isSameBooking(booking("{\"id\":\"2\",\"name\":\"Yoga\"," + times + "}")));
        assertFalse(yoga.isSameBooking(booking("{\"id\":\"2\",\"name\":\"Boxing\"," + times + "}")));
    }
}
