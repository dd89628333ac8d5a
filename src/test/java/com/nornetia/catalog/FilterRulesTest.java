/*
 * Checks how the level and type filters turn the user's checks into the list request's query and
 * the filter's summary text. The test first checks two levels on a `LevelFilterItems`. It then
 * builds the URL parameters from a level filter and a type filter. Finally it compares the single
 * "level" parameter, the checked count and the summary with what is expected.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.exercise.LevelFilterItems;
import com.nornetia.model.exercise.TypeFilterItems;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.network.UrlParameter;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The browse filters: what the user checks becomes the query of the list request, and the
 * filter's summary text.
 */
@RunWith(AndroidJUnit4.class)
public class FilterRulesTest {

    @Test
    public void checkedItemsBecomeOneParameterPerCategory() {
        LevelFilterItems levels = new LevelFilterItems();
        // Clears the filter first, so only the two levels checked below count, which gives the
        // expected count of 2.
        levels.clear();
        for (FilterItem item : levels.build(null).tags) {
            // Each item is set explicitly: checked only when its id is the beginner or the expert
            // value, unchecked otherwise.
            item.checked(item.id.equals(PhysicalLevel.BEGINNER.getDefaultStringValue())
                    || item.id.equals(PhysicalLevel.EXPERT.getDefaultStringValue()));
        }

        // The type filter has nothing checked, so it adds no parameter.
        List<UrlParameter> parameters = FilterItemsBuilder.getUrlParameters(new LevelFilterItems(), new TypeFilterItems());
        assertEquals(1, parameters.size());
        assertEquals("level", parameters.get(0).name);
        // Several values of one category share one parameter, joined by "|", beginner before
        // expert.
        assertEquals(PhysicalLevel.BEGINNER.getDefaultStringValue() + "|" + PhysicalLevel.EXPERT.getDefaultStringValue(),
                parameters.get(0).value);
        assertEquals(2, levels.getItemsCheckedCount());
        // The summary keeps the first checked item as is and lowercases the following ones, joined
        // by ", ", for example "Beginner, expert".
        assertEquals(PhysicalLevel.BEGINNER.toString() + ", " + PhysicalLevel.EXPERT.toString().toLowerCase(), levels.toString());
    }
}
