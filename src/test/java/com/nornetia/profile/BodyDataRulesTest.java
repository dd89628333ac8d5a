/*
 * Unit checks, with no server or screen, of how BodyDataElementsList groups elements into display
 * rows and how BmiUnits formats a BMI. Lists are built from elements that have only an id and a
 * value. toDataList returns rows in items and a count in total, and its flag decides whether empty
 * values are counted when none is filled.
 */
package com.nornetia.profile;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.BmiUnits;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules of the body data list: one row a measure, left and right measures paired on one row
 * (left first), nothing shown when empty values are hidden and none is filled; BMI shown to one
 * decimal.
 */
@RunWith(AndroidJUnit4.class)
public class BodyDataRulesTest {

    /**
     * Only id and data are set; data may be empty or null to model a measure with no value.
     */
    private static BodyDataElement element(BodyData id, String data) {
        BodyDataElement element = new BodyDataElement();
        element.id = id;
        element.data = data;
        return element;
    }

    @Test
    public void pairedMeasuresShareARowLeftFirst() {
        BodyDataElementsList list = new BodyDataElementsList();
        list.add(element(BodyData.WEIGHT, "72"));
        list.add(element(BodyData.ARM_RIGHT, "33"));
        list.add(element(BodyData.ARM_LEFT, "32"));
        list.add(element(BodyData.HEIGHT, ""));

        // Four elements give three rows: weight, the arm pair, then height. The pair comes out
        // left then right although right was added first, and the empty height keeps its row
        // because weight is filled.
        java.util.List<BodyDataElementsList> rows = list.toDataList(false).items;
        assertEquals(3, rows.size());
        assertEquals(2, rows.get(1).size());
        assertEquals(BodyData.ARM_LEFT, rows.get(1).get(0).id);
        assertEquals(BodyData.ARM_RIGHT, rows.get(1).get(1).id);
        assertEquals(BodyData.HEIGHT, rows.get(2).get(0).id);
    }

    @Test
    public void emptyValuesAreHiddenOnlyWhenAllAreEmpty() {
        BodyDataElementsList list = new BodyDataElementsList();
        list.add(element(BodyData.WEIGHT, ""));
        list.add(element(BodyData.HEIGHT, null));
        // One value is empty and one null: with false both are dropped (total 0) since none is
        // filled; with true both count (total 2).
        assertEquals(0, list.toDataList(false).total);
        assertEquals(2, list.toDataList(true).total);
    }

    @Test
    public void bmiIsShownToOneDecimal() {
        // 21.083 rounds to one decimal, 21.1; an empty input gives an empty string, not a number.
        assertEquals("21.1", BmiUnits.toString("21.083", false));
        assertEquals("", BmiUnits.toString("", false));
    }
}
