/*
 * Parses server-shaped JSON through the Gson instance that GsonUtils builds, so the tests check
 * the registered adapters rather than Gson's defaults. They cover three kinds of choice: which
 * class a "type" or "object" discriminator selects, what an unrecognised or null discriminator
 * falls back to, and how the plain-date converter reads, writes and rejects text. Each expectation
 * rests on one literal JSON input.
 */
package com.nornetia.network.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.Gson;
import com.nornetia.model.Color;
import com.nornetia.model.generic.AbstractList;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.generic.Section;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.training.TrainingSet;
import com.nornetia.model.training.TrainingSetContentRest;
import com.nornetia.model.user.Gender;
import com.nornetia.util.GsonUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The converters as the app registers them (GsonUtils), on JSON shaped as the server sends it:
 * which class a discriminator picks, the fallbacks for values the app doesn't know, and the
 * error paths. (Generic items: DashboardRulesTest; news feed contents: NewsFeedRulesTest.)
 */
@RunWith(AndroidJUnit4.class)
public class ConverterRulesTest {

    /**
     * One Gson per test instance, built by the app's own factory so that its adapters are the ones
     * under test.
     */
    private final Gson mGson = GsonUtils.createGsonBuilder(true);

    @Test
    public void enumsFallBackToTheirUnknownValue() {
        assertEquals(Gender.FEMALE, mGson.fromJson("\"female\"", Gender.class));
        // Values outside the enum map to a fallback constant rather than to null or an exception:
        // "other" reads as UNSPECIFIED, and "mauve" reads as GREEN for Color.
        assertEquals(Gender.UNSPECIFIED, mGson.fromJson("\"other\"", Gender.class));
        assertEquals(Color.RED, mGson.fromJson("\"red\"", Color.class));
        assertEquals(Color.GREEN, mGson.fromJson("\"mauve\"", Color.class));
    }

    @Test
    public void trainingPartsWithoutTypeAreBodybuilding() {
        // A missing or null type selects the bodybuilding part and "Wod" selects the WOD part. The
        // explicit value "bodybuilding" reads as null, so a part read from JSON can be null.
        assertTrue(mGson.fromJson("{}", TrainingPart.class) instanceof TrainingPartBodybuilding);
        assertTrue(mGson.fromJson("{\"type\":null}", TrainingPart.class) instanceof TrainingPartBodybuilding);
        assertTrue(mGson.fromJson("{\"type\":\"Wod\"}", TrainingPart.class) instanceof TrainingPartWod);
        assertNull(mGson.fromJson("{\"type\":\"bodybuilding\"}", TrainingPart.class));
    }

    @Test
    public void nullTypesReadAsMissingOnes() {
        // A set content, an author and a list item with "type": null are unknown ones (null), and
        // the rest of the answer still reads.
        TrainingSet set = mGson.fromJson("{\"sets\":[{\"type\":null},{\"type\":\"rest\"}]}", TrainingSet.class);
        // The null-typed first entry becomes a null element in its place, which keeps the list at
        // two entries and the rest-typed one at index 1.
        assertNull(set.sets.get(0));
        assertTrue(set.sets.get(1) instanceof TrainingSetContentRest);

        GenericItemsList<?> list = mGson.fromJson("{\"items\":[{\"type\":null},"
                + "{\"object\":\"program\",\"id\":7,\"author\":{\"type\":null}}]}", GenericItemsList.class);
        assertNull(list.items.get(0));
        // Item lists pick their class from "object", not from "type": the program preview still
        // reads with id 7, while its null-typed author becomes null.
        assertEquals(7, ((ProgramPreview) list.items.get(1)).id);
        assertNull(((ProgramPreview) list.items.get(1)).author);
    }

    @Test
    public void abstractListsMixSectionsAndItemsAndCountThem() {
        AbstractList list = mGson.fromJson("{\"total_count\":40,\"items\":[{\"type\":\"list\",\"title\":\"Programs\"},"
                + "{\"object\":\"program\",\"id\":7}]}", AbstractList.class);
        // total counts the parsed items, 2 here, not the server's total_count of 40.
        assertEquals(2, list.total);
        assertTrue(list.items.get(0) instanceof Section);
        assertTrue(list.items.get(1) instanceof ProgramPreview);

        // An empty items array and a missing one both leave items null rather than an empty list,
        // so code that reads items must check for null.
        assertNull(mGson.fromJson("{\"items\":[]}", AbstractList.class).items);
        assertNull(mGson.fromJson("{\"total_count\":0}", AbstractList.class).items);
    }

    @Test
    public void plainDatesAreDatesOnly() {
        DateConverter converter = new DateConverter();
        // DateConverter is called directly with a null context, and "2015-03-09" reads as local
        // midnight of that day.
        DateTime date = converter.deserialize(mGson.toJsonTree("2015-03-09"), DateTime.class, null);
        assertEquals(new DateTime(2015, 3, 9, 0, 0).getMillis(), date.getMillis());
        // Serialising drops the time, so 23:59 on the ninth is still written as the ninth.
        assertEquals("\"2015-03-09\"", converter.serialize(new DateTime(2015, 3, 9, 23, 59), DateTime.class, null).toString());
        assertNull(converter.deserialize(mGson.toJsonTree(""), DateTime.class, null));
        // Unlike DateTimeConverter, this converter rejects a full date-time with
        // IllegalArgumentException instead of returning null, while empty text gives null.
        assertThrows(IllegalArgumentException.class, () -> converter.deserialize(mGson.toJsonTree("2015-03-09T10:00:00"), DateTime.class, null));
    }
}
