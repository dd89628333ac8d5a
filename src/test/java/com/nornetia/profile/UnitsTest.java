package com.nornetia.profile;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.Settings;
import com.nornetia.model.WeightUnits;
import com.nornetia.provider.dao.DaoSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The unit system rules the body data and the scale rest on: weights and heights between the
 * metric values the server keeps and the user's units.
 */
@RunWith(AndroidJUnit4.class)
public class UnitsTest {

    @After
    public void restoreMetric() {
        use(new Settings());
    }

    private static void use(Settings settings) {
        ReadWriteFileJob.writeFile(new DaoSettings(), settings);
        WeightUnits.refreshCurrentWeightUnit();
        HeightUnits.refreshCurrentHeightUnit();
    }

    @Test
    public void weightsFollowTheWeightUnit() {
        assertEquals("70.5", WeightUnits.kgTo(70.5f));
        assertEquals(70.5f, WeightUnits.toKg("70.5", false), 0.001f);

        Settings settings = new Settings();
        settings.weightUnits = WeightUnits.POUNDS;
        use(settings);
        assertEquals("154.3", WeightUnits.kgTo(70f));
        assertEquals(4.536f, WeightUnits.toKg("10", false), 0.001f);

        settings.weightUnits = WeightUnits.STONE_POUNDS;
        use(settings);
        assertEquals("11;0.3", WeightUnits.kgTo(70f));
        assertEquals(63.503f, WeightUnits.toKg("10;0", false), 0.001f);
        assertEquals(7f, WeightUnits.computeDiff("11;0", "10;7", false), 0.001f);
        // Diet quantities are never converted.
        assertEquals(250f, WeightUnits.toKg("250", true), 0.001f);
    }

    @Test
    public void heightsFollowTheHeightUnit() {
        assertEquals(178f, HeightUnits.toCm("178"), 0.001f);

        Settings settings = new Settings();
        settings.heightUnits = HeightUnits.FEET_INCHES;
        use(settings);
        assertEquals(69f, HeightUnits.toFloat("5;9"), 0.001f);
        assertEquals(175.26f, HeightUnits.toCm("5;9"), 0.01f);
        assertEquals("5' 9\"", HeightUnits.toString("5;9", false, false, true));
        assertEquals("5", HeightUnits.getFeet("5;9"));
        assertEquals("", HeightUnits.getInches("69"));
    }
}
