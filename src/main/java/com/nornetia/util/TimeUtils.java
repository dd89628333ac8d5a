/*
 * Static helpers for Joda DateTime values and for building SublimePicker options. toDateTime turns
 * wall-clock fields into an instant in the device's default zone, and several methods use it to
 * find today's 00:00 and 23:59. Each public picker factory first calls getDateTimePickerOptions to
 * set the initial date, time and visible picker, then limits the selectable date range. Nothing is
 * cached: every call reads the current clock and default zone again.
 */
package com.nornetia.util;

import android.text.format.DateFormat;
import android.util.Pair;

import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.nornetia.MyApplication;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;

public class TimeUtils {

    private static final String TAG = LogUtils.makeLogTag(TimeUtils.class);

    /**
     * Null-tolerant equality by instant only: two nulls are equal, exactly one null is unequal,
     * otherwise the millis are compared, so the same moment in different zones counts as equal.
     */
    public static boolean equals(DateTime first, DateTime second) {
        if ((first != null) && (second == null)) {
            return false;
        }
        if ((first == null) && (second != null)) {
            return false;
        }
        return (first == null) || (first.getMillis() == second.getMillis());
    }

    /**
     * Sets the hour of day; if that hour does not exist in the time zone (e.g. a DST gap),
     * the hour is shifted by the default zone's current offset.
     */
    public static DateTime applyPatchToSetHourOfDay(DateTime time, int hourOfDay) {
        DateTime result;
        try {
            // setCopy throws IllegalArgumentException when the requested local hour does not exist
            // in the value's zone.
            result = time.hourOfDay().setCopy(hourOfDay);
        } catch (IllegalArgumentException iae) {
            DateTimeZone dateTimeZone = DateTimeZone.getDefault();
            int millis = dateTimeZone.getOffset(new DateTime());
            int hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
            // The offset is read from the default zone at the current moment and truncated to
            // whole hours, then wrapped into 0..23; e.g. hour 1 with offset -5h gives (1-5)%24 =
            // -4, then (-4+24)%24 = 20.
            result = time.hourOfDay().setCopy(((hourOfDay + hours) % 24 + 24) % 24);
        }
        return result;
    }

    /**
     * Both bounds fall on today's date in the default zone, so end must not be before start, or
     * Joda's Interval constructor throws.
     */
    public static boolean containsNowRange(int startHour, int startMinute, int endHour, int endMinute) {
        DateTime now = DateTime.now();
        DateTime start = toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), startHour, startMinute);
        DateTime end = toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), endHour, endMinute);
        // Interval.contains includes the start and excludes the end.
        return new Interval(start, end).contains(now);
    }

    public static DateTime toDateTime(int year, int month, int day) {
        return toDateTime(year, month, day, 0, 0);
    }

    /**
     * Month is 1-based here. On any exception the failure is logged and reported, and the method
     * returns the epoch instant (millis 0) instead of throwing.
     */
    public static DateTime toDateTime(int year, int month, int day, int hour, int minute) {
        try {
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
            // The fields are formatted without zero padding, e.g. month 3, day 5, 9:07 become
            // "-3-5 9:7" after the year, which Joda still parses. Parsing in UTC gives millis
            // whose UTC fields equal the requested local fields.
            long date = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(DateTimeZone.UTC)
                    .parseDateTime(String.format(Locale.ENGLISH, "%d-%d-%d %d:%d", year, month, day, hour, minute)).getMillis();
            // Shifts those UTC-labelled millis so that the same wall time holds in the default
            // zone; with strict set to false, a wall time inside a DST gap is shifted instead of
            // rejected.
            long withTimeZone = dateTimeZone.convertLocalToUTC(date, false);
            return new DateTime(withTimeZone, dateTimeZone);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "toDateTime() conversion failed.", e);
            CrashlyticsUtils.log(TAG, e);
            return new DateTime(0);
        }
    }

    /**
     * Each value is truncated to midnight in its own zone before the instants are compared.
     */
    public static boolean isSameDay(DateTime date1, DateTime date2) {
        return date1.withTimeAtStartOfDay().isEqual(date2.withTimeAtStartOfDay());
    }

    /**
     * Returns the epoch millis of today's midnight in the default zone, moved back 25 years.
     */
    public static long averageAge() {
        DateTime now = DateTime.now();
        DateTime date = toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth());
        return date.minusYears(25).getMillis();
    }

    /**
     * Uses days interval for after-today range.
     */
    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForDiary(int displayOptions, DateTime preselectedDateTime,
                                                                                 int historicalDatesLimitInDays) {
        // Passes displayOptions on as the booking schedule's daysHorizon, so the result is always
        // a date-only picker.
        return TimeUtils.getDateTimePickerOptionsForBookingSchedule(displayOptions, preselectedDateTime, historicalDatesLimitInDays);
    }

    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForCalendar(int daysHorizon, DateTime preselectedDateTime,
                                                                                    int historicalDatesLimitInMonths) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(SublimeOptions.ACTIVATE_DATE_PICKER, preselectedDateTime);
        // Allows historicalDatesLimitInMonths months back and daysHorizon - limit - 1 months
        // forward; e.g. horizon 12 and limit 3 allow 8 months ahead.
        addDateRangeFromNowByMonths(pair.second, historicalDatesLimitInMonths, daysHorizon - historicalDatesLimitInMonths - 1);
        return pair;
    }

    /**
     * Uses days interval for after-today range.
     */
    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForBookingSchedule(int daysHorizon, DateTime preselectedDateTime,
                                                                                           int historicalDatesLimitInDays) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(SublimeOptions.ACTIVATE_DATE_PICKER, preselectedDateTime);
        // The -1 counts today itself: horizon 30 with limit 7 allows 7 past days, today and 22
        // future days, 30 days in all.
        addDateRangeFromNowByDays(pair.second, historicalDatesLimitInDays, daysHorizon - historicalDatesLimitInDays - 1);
        return pair;
    }

    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForTrainingPlan(int displayOptions, DateTime preselectedDateTime) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(displayOptions, preselectedDateTime);
        // The range starts at the current instant, not at midnight.
        addDateRangeWithMinMaxTrainingPlan(pair.second);
        return pair;
    }

    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForShoppingListFrom(int displayOptions, DateTime preselectedDateTime) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(displayOptions, preselectedDateTime);
        // Range runs from now to 21 days ahead.
        pair.second.setDateRange(DateTime.now().getMillis(), DateTime.now().plusDays(21).getMillis());
        return pair;
    }

    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForShoppingListEnd(int displayOptions, DateTime preselectedDateTime, DateTime defaultDateTime) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(displayOptions, preselectedDateTime);
        // defaultDateTime must be non-null; it is the range start and the range ends 21 days
        // later.
        pair.second.setDateRange(defaultDateTime.getMillis(), defaultDateTime.plusDays(21).getMillis());
        return pair;
    }

    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForGallerySet(int displayOptions, DateTime preselectedDateTime) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(displayOptions, preselectedDateTime);
        // Roughly ten years back up to the end of today, with no future dates.
        addDateRangeFromNowByDays(pair.second, 3650, 0);
        return pair;
    }

    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForActivity(int displayOptions, DateTime preselectedDateTime) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(displayOptions, preselectedDateTime);
        // 15 days back and 180 days forward from today.
        addDateRangeFromNowByDays(pair.second, 15, 180);
        return pair;
    }

    public static Pair<Boolean, SublimeOptions> getDateTimePickerOptionsForClubDiscoverySignup(int displayOptions, DateTime preselectedDateTime) {
        Pair<Boolean, SublimeOptions> pair = getDateTimePickerOptions(displayOptions, preselectedDateTime);
        // Today through 31 days ahead, with no past dates.
        addDateRangeFromNowByDays(pair.second, 0, 31);
        return pair;
    }

    /**
     * A null preselectedDateTime falls back to now. The boolean in the returned pair is true when
     * any display flag is set.
     */
    private static Pair<Boolean, SublimeOptions> getDateTimePickerOptions(int displayOptions, DateTime preselectedDateTime) {

        SublimeOptions options = new SublimeOptions();

        DateTime dateTime = preselectedDateTime;

        if (dateTime == null) {
            dateTime = DateTime.now();
        }

        // SublimeOptions takes a 0-based month, while Joda's getMonthOfYear is 1-based.
        options.setDateParams(dateTime.getYear(), (dateTime.getMonthOfYear() - 1), dateTime.getDayOfMonth());

        if ((displayOptions & SublimeOptions.ACTIVATE_TIME_PICKER) == SublimeOptions.ACTIVATE_TIME_PICKER) {
            options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
            options.setTimeParams(dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), DateFormat.is24HourFormat(MyApplication.getInstance().getApplicationContext()));
        }

        // Runs after the time-picker check, so when both flags are set the date picker is shown
        // first.
        if ((displayOptions & SublimeOptions.ACTIVATE_DATE_PICKER) == SublimeOptions.ACTIVATE_DATE_PICKER) {
            options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        }

        options.setDisplayOptions(displayOptions);

        return new Pair<>((displayOptions != 0), options);
    }

    /**
     * The range runs from today 00:00 minus minusDays to today 23:59 plus plusDays, both in the
     * default zone.
     */
    private static void addDateRangeFromNowByDays(SublimeOptions options, int minusDays, int plusDays) {
        DateTime now = DateTime.now();

        DateTime startOfDay = toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0);
        DateTime endOfDay = toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 23, 59);

        options.setDateRange(startOfDay.minusDays(minusDays).getMillis(), endOfDay.plusDays(plusDays).getMillis());
    }


    /**
     * The same bounds as the by-days helper, but offsets are in months; Joda clamps to month end,
     * e.g. the 31st minus one month lands on the 30th or earlier.
     */
    private static void addDateRangeFromNowByMonths(SublimeOptions options, int minusMonths, int plusMonths) {
        DateTime now = DateTime.now();

        DateTime startOfDay = toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0);
        DateTime endOfDay = toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 23, 59);

        options.setDateRange(startOfDay.minusMonths(minusMonths).getMillis(), endOfDay.plusMonths(plusMonths).getMillis());
    }

    private static void addDateRangeWithMinMaxTrainingPlan(SublimeOptions options) {
        DateTime now = DateTime.now();
        options.setDateRange(now.getMillis(), now.plusDays(180).getMillis());
    }

}
