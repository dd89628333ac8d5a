/*
 * Checks the unit classes' static conversions under stored unit settings, together with timer text
 * formatting and server date parsing. Each unit test first calls useUnits, which writes a Settings
 * through DaoSettings and refreshes the four unit classes, so the conversions that follow read the
 * chosen units. The timer and date tests need no settings. The daylight saving test swaps the Java
 * and Joda default zones and restores both in finally.
 */
package com.nornetia.diary;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.Settings;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.provider.dao.DaoSettings;
import com.nornetia.util.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.TimeZone;

/**
 * The units the diaries, the body data and the scale show and read back, in the user's chosen units
 * (stored settings), and the time texts of the timers and the server dates.
 */
@RunWith(AndroidJUnit4.class)
public class UnitsTest {

    /**
     * Stores the chosen units as the settings file, then refreshes each unit class's current unit
     * after the write, so the calls that follow use the units just stored.
     */
    private static void useUnits(WeightUnits weight, HeightUnits height, DistanceUnits distance, EnergyUnits energy) {
        Settings settings = new Settings();
        settings.weightUnits = weight;
        settings.heightUnits = height;
        settings.distanceUnits = distance;
        settings.energyUnits = energy;
        ReadWriteFileJob.writeFile(new DaoSettings(), settings);
        WeightUnits.refreshCurrentWeightUnit();
        HeightUnits.refreshCurrentHeightUnit();
        DistanceUnits.refreshCurrentDistanceUnit();
        EnergyUnits.refreshCurrentEnergyUnit();
    }

    @Test
    public void imperialUnitsConvertToAndFromTheBaseUnits() {
        useUnits(WeightUnits.STONE_POUNDS, HeightUnits.FEET_INCHES, DistanceUnits.MILES, EnergyUnits.KILOJOULES);

        // 70 kg = 154.3 lb = 11 st 0.3 lb; 10 st = 140 lb = 63.503 kg.
        assertEquals("11;0.3", WeightUnits.kgTo(70f));
        assertEquals(63.503f, WeightUnits.toKg("10;0", false), 0.001f);
        // 11 st 2 lb is 156 lb and 10 st 10 lb is 150 lb, so the expected difference is 6.
        assertEquals(6f, WeightUnits.computeDiff("11;2", "10;10", false), 0.001f);
        // The stored "10;4.5" is shown with a space between stones and pounds.
        assertEquals("10 4.5", WeightUnits.toString("10;4.5", false, false, false));
        // Diet quantities are never converted.
        assertEquals(250f, WeightUnits.toKg("250", true), 0.001f);

        // "5;9" is feet;inches: 5 × 12 + 9 = 69 inches, and 69 × 2.54 = 175.26 cm.
        assertEquals(69f, HeightUnits.toFloat("5;9"), 0.001f);
        assertEquals(175.26f, HeightUnits.toCm("5;9"), 0.01f);
        assertEquals("5' 9\"", HeightUnits.toString("5;9", false, false, true));
        assertEquals("5", HeightUnits.getFeet("5;9"));
        // A value with no ';' has no inches part, so the expected inches text is empty.
        assertEquals("", HeightUnits.getInches("69"));

        // 5000 m is 5 km, which is about 3.107 miles in the miles setting.
        assertEquals(3.107f, DistanceUnits.toBaseUnit("5000", "1"), 0.001f);
        assertEquals(6.214f, DistanceUnits.kmToMile(10f), 0.001f);

        // 500 kcal × 4.184 = 2092 kJ.
        assertEquals("2092", EnergyUnits.kcalTo("500"));
    }

    @Test
    public void metricUnitsKeepTheirValues() {
        useUnits(WeightUnits.KILOGRAMS, HeightUnits.CENTIMETERS, DistanceUnits.KILOMETERS, EnergyUnits.KILOCALORIES);

        // With metric settings, weight, height and energy come back unchanged.
        assertEquals("72.5", WeightUnits.kgTo(72.5f));
        assertEquals(72.5f, WeightUnits.toKg("72.5", false), 0.001f);
        assertEquals(180f, HeightUnits.toCm("180"), 0.001f);
        // A distance in meters against one in km: the meters are brought to km.
        assertEquals(1.5f, DistanceUnits.toBaseUnit("1500", "1"), 0.001f);
        // 1500 m is 1.5 km, and 1.5 − 1 gives the expected 0.5.
        assertEquals(0.5f, DistanceUnits.computeDiff("1500", "1", true, false), 0.001f);
        assertEquals("500", EnergyUnits.kcalTo("500"));
    }

    @Test
    public void poundsConvertWithThreeDecimals() {
        useUnits(WeightUnits.POUNDS, HeightUnits.CENTIMETERS, DistanceUnits.KILOMETERS, EnergyUnits.KILOCALORIES);

        // 10 lb × 0.4536 = 4.536 kg. 100 kg is about 220.46 lb, shown with one decimal as 220.5.
        assertEquals(4.536f, WeightUnits.toKg("10", false), 0.0001f);
        assertEquals("220.5", WeightUnits.kgTo(100f));
    }

    @Test
    public void timerTextsAndServerDates() {
        // With the true flag, 3599 s drops the hour field and 3600 s brings it in. The
        // one-argument overload keeps hours even for 90 s.
        assertEquals("59:59", TimeUnits.secondsToHHMMSS(3599, true));
        assertEquals("01:00:00", TimeUnits.secondsToHHMMSS(3600, true));
        assertEquals("02:05", TimeUnits.secondsToMMSS(125));
        assertEquals("00:01:30", TimeUnits.secondsToHHMMSS(90));

        // The server date is read as local midnight, and converting it back must give the same
        // text.
        DateTime date = TimeUnits.dateServerToDateTime("2020-05-07");
        assertEquals(new DateTime(2020, 5, 7, 0, 0).getMillis(), date.getMillis());
        assertEquals("2020-05-07", TimeUnits.dateTimeToDateServer(date));
        assertEquals(TimeUtils.toDateTime(2024, 3, 5, 9, 7).getMillis(), new DateTime(2024, 3, 5, 9, 7).getMillis());
        // Unreadable server dates fall back to now rather than failing.
        assertEquals(true, TimeUtils.isSameDay(DateTime.now(), TimeUnits.dateServerToDateTime("2020-05-07 10:00")));
    }

    @Test
    public void hourPickedInADaylightSavingGapStaysOnItsDay() {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            // Java's TimeZone and Joda's DateTimeZone keep separate defaults, so both are
            // switched.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
            // New York's clocks jump from 2:00 to 3:00 on 9 March 2025: 2 o'clock picked in the
            // activity's time picker is an hour that day lacks.
            DateTime picked = TimeUtils.applyPatchToSetHourOfDay(new DateTime(2025, 3, 9, 0, 0), 2);
            // Only the calendar day is checked, not the hour the gap moves the time to.
            assertEquals(new LocalDate(2025, 3, 9), picked.toLocalDate());
        } finally {
            // Both defaults are restored even on failure, so later tests do not run in New York
            // time.
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }
}
