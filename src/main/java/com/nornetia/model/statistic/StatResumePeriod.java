/*
 * Lists the summary periods, each with an index, a default key string and a premium flag. The
 * index picks the display text from the stats_resume_period string array and fromInteger maps it
 * back, while Gson maps the lowercase JSON names to the constants.
 */
package com.nornetia.model.statistic;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

/**
 * view model of stat periods
 */
public enum StatResumePeriod implements StatPeriod {

    /**
     * The first argument is the array index used by toString and fromInteger; only YEAR and ALL
     * need premium.
     */
    @SerializedName("week") WEEK(0, "week", false),
    @SerializedName("month") MONTH(1, "month", false),
    @SerializedName("year") YEAR(2, "year", true),
    @SerializedName("all") ALL(3, "all", true);

    private final int mValue;
    private final String mDefaultStringValue;
    private final boolean mWithPremium;

    StatResumePeriod(final int value, final String defaultStringValue,
                    final boolean withPremium) {
        this.mValue = value;
        this.mWithPremium = withPremium;
        this.mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        return mValue;
    }

    public String getDefaultStringValue() { return mDefaultStringValue; }

    public boolean withPremium() { return mWithPremium; }

    @Override
    public String toString() {

        // Looks up the localized label by index through the application singleton, so the
        // application instance must exist; an index past the array end returns null instead of
        // throwing.
        String[] days = MyApplication.getInstance().getResources().getStringArray(R.array.stats_resume_period);

        if (mValue < days.length) {
            return days[mValue];
        } else {
            return null;
        }
    }

    /**
     * Collects each constant's index in declaration order, giving {0, 1, 2, 3}.
     */
    public static int[] toArray() {
        StatResumePeriod[] values = StatResumePeriod.values();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i].getValue();
        }
        return result;
    }

    /**
     * Inverse of getValue; any int outside 0 to 3 returns null.
     */
    public static StatResumePeriod fromInteger(int value) {
        switch (value) {
            case 0:
                return WEEK;
            case 1:
                return MONTH;
            case 2:
                return YEAR;
            case 3:
                return ALL;
        }
        return null;
    }
}
