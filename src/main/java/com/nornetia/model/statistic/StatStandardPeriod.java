/*
 * Lists the historic statistic periods, each with an index into the stats_historic_period string
 * array and a premium flag. The last three flags come from remote setup booleans read once when
 * the enum class initializes, so the setup must be loaded before first use and later changes are
 * not seen.
 */
package com.nornetia.model.statistic;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;

public enum StatStandardPeriod implements StatPeriod {

    ONE_MONTH(0, false),
    THREE_MONTHS(1, false),
    /**
     * Premium is required unless the remote flag enables this period without premium; e.g. a true
     * flag gives withPremium false.
     */
    SIX_MONTHS(2, !RemoteSetup.getSetup().getBooleanParam("FEATURE_WITHOUT_PREMIUM_STATS_6_MONTHS_ENABLED")),
    YEAR(3, !RemoteSetup.getSetup().getBooleanParam("FEATURE_WITHOUT_PREMIUM_STATS_YEAR_ENABLED")),
    ALL(4, !RemoteSetup.getSetup().getBooleanParam("FEATURE_WITHOUT_PREMIUM_STATS_ALL_ENABLED"));

    private final int mValue;
    private final boolean mWithPremium;

    StatStandardPeriod(final int value, final boolean withPremium) {
        this.mValue = value;
        this.mWithPremium = withPremium;
    }

    public int getValue() {
        return mValue;
    }

    public boolean withPremium() { return mWithPremium; }

    @Override
    public String toString() {

        // Picks the label by index, returning null when the array is shorter than the index.
        String[] days = MyApplication.getInstance().getResources().getStringArray(R.array.stats_historic_period);

        if (mValue < days.length) {
            return days[mValue];
        } else {
            return null;
        }
    }

    /**
     * Indices in declaration order, giving {0, 1, 2, 3, 4}.
     */
    public static int[] toArray() {
        StatStandardPeriod[] values = StatStandardPeriod.values();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i].getValue();
        }
        return result;
    }

    /**
     * Inverse of getValue; values outside 0 to 4 return null.
     */
    public static StatStandardPeriod fromInteger(int value) {
        switch (value) {
            case 0:
                return ONE_MONTH;
            case 1:
                return THREE_MONTHS;
            case 2:
                return SIX_MONTHS;
            case 3:
                return YEAR;
            case 4:
                return ALL;
        }
        return null;
    }
}
