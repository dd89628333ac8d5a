package com.nornetia.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.Gson;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.generic.ItemUnknown;
import com.nornetia.model.generic.Section;
import com.nornetia.model.generic.SectionType;
import com.nornetia.model.generic.SectionsList;
import com.nornetia.model.generic.SimpleItemsList;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.util.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * How the dashboard reads the server's answer: a list marked "section" (whatever its case) is a
 * list of sections, any other a flat list; each item's kind comes from "object" before "type";
 * an unknown kind is kept as unknown, an item without a kind is dropped; an unknown section type
 * shows as a large panorama.
 */
@RunWith(AndroidJUnit4.class)
public class DashboardRulesTest {

    private final Gson mGson = GsonUtils.createGsonBuilder(true);

    @Test
    public void sectionedListHoldsSectionsOfTypedItems() {
        // The upper-case SECTION mark still gives a list of sections. The first item has both
        // object and type and is read by its object, the second names an unknown kind, and the
        // third has no kind.
        GenericItemsList<?> list = mGson.fromJson("{\"object\":\"SECTION\",\"items\":[{\"name\":\"My programs\",\"type\":\"teams\",\"items\":["
                + "{\"object\":\"user_program_simplified\",\"type\":\"workout\",\"id\":811,\"name\":\"Couch to 5K\"},"
                + "{\"object\":\"future_kind\"},{\"id\":3}]},"
                + "{\"name\":\"Other\",\"type\":\"next_year_layout\",\"items\":[]}]}", GenericItemsList.class);

        assertTrue(list instanceof SectionsList);
        Section programs = (Section) list.items.get(0);
        assertEquals("My programs", programs.name);
        assertEquals(SectionType.TEAMS, programs.type);
        assertTrue(programs.items.get(0) instanceof ProgramPreview);
        assertTrue(programs.items.get(1) instanceof ItemUnknown);
        // The item without a kind leaves a null in its slot, so the section keeps three entries.
        assertNull(programs.items.get(2));
        // An unknown section type reads as a large panorama.
        assertEquals(SectionType.LARGE_PANORAMA, ((Section) list.items.get(1)).type);
    }

    @Test
    public void unmarkedListIsFlat() {
        // Without an object mark the list is flat, and the item's kind then comes from type.
        GenericItemsList<?> list = mGson.fromJson("{\"items\":[{\"type\":\"program\",\"id\":801}]}", GenericItemsList.class);

        assertTrue(list instanceof SimpleItemsList);
        assertTrue(list.items.get(0) instanceof ProgramPreview);
    }
}
