/*
 * Represents the seven weekdays with the server's numbering, Monday 1 to Sunday 7, plus a
 * two-letter code and localized names read from DateFormatSymbols. Static helpers convert between
 * server numbers, Calendar constants, two-letter codes and ordered lists. Several of them change
 * order or offsets when the locale's week starts on Sunday. The public mIsSelected flag lives on
 * the shared constants, so every user of the enum sees the same selection state.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.program.ProgramDay;
import com.nornetia.model.user.Gender;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.StringUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public enum DaysWeek implements BaseEnum {
    /**
     * Arguments are the java.util.Calendar constant, the server number and the two-letter code.
     */
    SUNDAY(Calendar.SUNDAY, 7, "SU"),
    MONDAY(Calendar.MONDAY, 1, "MO"),
    TUESDAY(Calendar.TUESDAY, 2, "TU"),
    WEDNESDAY(Calendar.WEDNESDAY, 3, "WE"),
    THURSDAY(Calendar.THURSDAY, 4, "TH"),
    FRIDAY(Calendar.FRIDAY, 5, "FR"),
    SATURDAY(Calendar.SATURDAY, 6, "SA");

    /**
     * Turns a list of two-letter codes into a comma-separated, lowercase list of names ordered
     * Monday to Saturday, with Sunday placed first or last to follow the locale. In an English
     * locale starting on Sunday, ["MO", "SU"] gives "sunday, monday". Unknown codes are ignored,
     * and an empty list gives an empty string.
     */
    public static String sortListToString(List<String> days) {
        StringBuilder s = new StringBuilder();
        Calendar calendar = Calendar.getInstance(CompatUtils.getLocale(false));
        if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
            if (days.contains(SUNDAY.getIndication())) {
                addDayName(s, DaysWeek.SUNDAY);
            }
        }
        if (days.contains(MONDAY.getIndication())) {
            addDayName(s, DaysWeek.MONDAY);
        }
        if (days.contains(TUESDAY.getIndication())) {
            addDayName(s, DaysWeek.TUESDAY);
        }
        if (days.contains(WEDNESDAY.getIndication())) {
            addDayName(s, DaysWeek.WEDNESDAY);
        }
        if (days.contains(THURSDAY.getIndication())) {
            addDayName(s, DaysWeek.THURSDAY);
        }
        if (days.contains(FRIDAY.getIndication())) {
            addDayName(s, DaysWeek.FRIDAY);
        }
        if (days.contains(SATURDAY.getIndication())) {
            addDayName(s, DaysWeek.SATURDAY);
        }
        // The opposite test of the first check, so Sunday is added exactly once.
        if (calendar.getFirstDayOfWeek() != Calendar.SUNDAY) {
            if (days.contains(SUNDAY.getIndication())) {
                addDayName(s, DaysWeek.SUNDAY);
            }
        }
        return s.toString();
    }

    private static void addDayName(StringBuilder s, DaysWeek day) {
        // A separator goes before every name but the first.
        if (!TextUtils.isEmpty(s)) {
            s.append(", ");
        }
        s.append(day.toString().toLowerCase());
    }
    
    private final int mServerValue;
    private final String mIndication;
    /**
     * Mutable and shared by all code that uses the constant.
     */
    public boolean mIsSelected;

    DaysWeek(int calendarDay, int serverValue, String indication) {
        mServerValue = serverValue;
        mIndication = indication;
    }

    @Override
    public int getImageResId(Gender gender) {
        return -1;
    }

    @Override
    public int getValue() {
        // Every day returns -1, so fromInteger(-1) finds SUNDAY, the first constant, and any other
        // number gives null.
        return -1;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }

    @Override
    public boolean isDefaultValue() {
        return false;
    }

    @Override
    public String toString() {
        // DateFormatSymbols arrays are indexed by Calendar constants, where 1 is Sunday and 7 is
        // Saturday, and getString() picks the matching entry.
        return getString(DateFormatSymbols.getInstance().getWeekdays());
    }

    public String toAbbrvString() {
        return getString(DateFormatSymbols.getInstance().getShortWeekdays());
    }

    public String toFirstLetterString() {
        // Takes the first character of the short name, for example "M" from "Mon".
        return String.valueOf(getString(DateFormatSymbols.getInstance().getShortWeekdays()).charAt(0));
    }

    private String getString(String[] weekdays) {
        switch (this) {
            case MONDAY: {
                return StringUtils.upperCaseFirstLetter(weekdays[Calendar.MONDAY]);
            }
            case TUESDAY: {
                return StringUtils.upperCaseFirstLetter(weekdays[Calendar.TUESDAY]);
            }
            case WEDNESDAY: {
                return StringUtils.upperCaseFirstLetter(weekdays[Calendar.WEDNESDAY]);
            }
            case THURSDAY: {
                return StringUtils.upperCaseFirstLetter(weekdays[Calendar.THURSDAY]);
            }
            case FRIDAY: {
                return StringUtils.upperCaseFirstLetter(weekdays[Calendar.FRIDAY]);
            }
            case SATURDAY: {
                return StringUtils.upperCaseFirstLetter(weekdays[Calendar.SATURDAY]);
            }
            case SUNDAY: {
                return StringUtils.upperCaseFirstLetter(weekdays[Calendar.SUNDAY]);
            }
        }
        return null;
    }
    
    public String getIndication() {
        return mIndication;
    }

    /**
     * @param position the value returned by getValue()
     * @return the DaysWeek or {@code null} if not found
     */
    public static DaysWeek fromInteger(int position) {
        for (DaysWeek type : DaysWeek.values()) {
            if (type.getValue() == position) return type;
        }
        return null;
    }

    /**
     * Get a specific day of week
     *
     * @param position the position of the day
     * @return the day of the week
     */
    public static DaysWeek getDayOfWeek(int position) {
        // The index into getList() is the position minus one, as getList() always starts on Monday
        if (Calendar.getInstance(CompatUtils.getLocale(false)).getFirstDayOfWeek() == Calendar.SUNDAY) {
            // Position runs 1 to 7 with Monday first; for example, 3 gives index 2, WEDNESDAY, and
            // 7 gives SUNDAY.
            position = (position == 7) ? 6 : position - 1;
        } else {
            position--;
        }
        // A position outside 1 to 7 makes get() throw IndexOutOfBoundsException.
        return getList().get(position);
    }

    public static List<DaysWeek> getList() {
        // Built anew on each call, and it always starts on Monday whatever the locale.
        List<DaysWeek> daysWeek = new ArrayList<>();
        daysWeek.add(MONDAY);
        daysWeek.add(TUESDAY);
        daysWeek.add(WEDNESDAY);
        daysWeek.add(THURSDAY);
        daysWeek.add(FRIDAY);
        daysWeek.add(SATURDAY);
        daysWeek.add(SUNDAY);
        return daysWeek;
    }

    public static boolean isServerDayOfWeekEqualsToLocale(int serverDayOfWeek, int localeDayOfWeek) {
        if (TimeUnits.isSundayFirstDayOfWeek()) {
            // Calendar numbers Sunday as 1 and Monday as 2, so the server number plus one matches;
            // for example, server 3 matches Calendar.WEDNESDAY 4. Server Sunday 7 is matched to
            // Calendar.SUNDAY separately. Otherwise the two numbers must be equal as given.
            return ((serverDayOfWeek + 1) == localeDayOfWeek) || ((serverDayOfWeek == 7) && (localeDayOfWeek == Calendar.SUNDAY));
        } else {
            return (serverDayOfWeek == localeDayOfWeek);
        }
    }

    /**
     * Get a list of the indications for each day
     *
     * @param days the days selected
     * @return the array of the indications
     */
    public static ArrayList<String> toIndicationsArray(ArrayList<DaysWeek> days) {
        ArrayList<String> array = new ArrayList<>();
        // Codes keep the order of the input list.
        for (DaysWeek day : days) {
            array.add(day.getIndication());
        }
        return array;
    }

    public static DaysWeek convertServerDayWeekToDayWeek(int serverDayOfWeek) {
        // Only 1 to 7 match, for example 7 gives SUNDAY; anything else gives null.
        for (DaysWeek day : DaysWeek.values()) {
            if (day.mServerValue == serverDayOfWeek) {
                return day;
            }
        }
        return null;
    }

    /**
     * @param date the date of the program day
     * @return "today", "tomorrow" or the localized day of week for the program day; {@code null} otherwise
     */
    public static String convertServerDayWeekToDayWeek(ProgramDay date) {
        // With no date string, the today and tomorrow checks are skipped and only the day number
        // is used.
        if (!TextUtils.isEmpty(date.date)) {
            DateTime valDate = TimeUnits.dateServerToDateTime(date.date);
            DateTime now = DateTime.now();
            // Comparing the year, month and day fields ignores the time of day.
            if ((now.getYear() == valDate.getYear()) &&
                    (now.getMonthOfYear() == valDate.getMonthOfYear()) &&
                    (now.getDayOfMonth() == valDate.getDayOfMonth())) {
                return MyApplication.getInstance().getString(R.string.day_today);
            } else if ((now.plusDays(1).getYear() == valDate.getYear()) &&
                    (now.plusDays(1).getMonthOfYear() == valDate.getMonthOfYear()) &&
                    (now.plusDays(1).getDayOfMonth() == valDate.getDayOfMonth())) {
                return MyApplication.getInstance().getString(R.string.day_tomorrow);
            }
        }

        // Falls back to the localized weekday name for the server day number, or null when that
        // number is not 1 to 7.
        for (DaysWeek day : DaysWeek.values()) {
            if (day.mServerValue == date.day) {
                return day.toString();
            }
        }
        return null;
    }
}
