/*
 * Lists the selectable workout lengths in minutes, each with a fixed index that serves as its
 * integer value for BaseEnum and lookups. The 30-minute entry is the only default. toString shows
 * minutes plus an abbreviation, while getDefaultStringValue gives the bare number.
 */
package com.nornetia.model.workout;

import com.nornetia.model.BaseEnum;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.user.Gender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum WorkoutDuration implements BaseEnum {

    MINS_15(0, 15, false),
    MINS_20(1, 20, false),
    MINS_30(2, 30, true),
    MINS_45(3, 45, false),
    MINS_60(4, 60, false),
    MINS_75(5, 75, false),
    MINS_90(6, 90, false),
    MINS_120(7, 120, false);

    private final int mDuration;

    private final boolean mIsDefault;

    private final int mIndex;

    WorkoutDuration(int index, int duration, boolean isDefault) {
        mDuration = duration;
        mIndex = index;
        mIsDefault = isDefault;
    }

    public String toString() {
        return mDuration + " " + TimeUnits.getMinuteAbbrString();
    }

    @Override
    public int getValue() {
        return mIndex;
    }

    @Override
    public int getImageResId(Gender gender) {
        // -1 signals that no entry has an image for any gender.
        return -1;
    }

    public boolean isAllValue() {
        return false;
    }

    public boolean isDefaultValue() {
        return mIsDefault;
    }

    public String getDefaultStringValue() {
        return Integer.toString(mDuration);
    }

    /**
     * Linear scan by index, so fromInteger(3) gives MINS_45; any value outside 0 to 7 returns
     * null.
     */
    public static WorkoutDuration fromInteger(int value) {
        for (WorkoutDuration wd : WorkoutDuration.values()) {
            if (wd.getValue() == value)
                return wd;
        }
        return null;
    }

    public static List<WorkoutDuration> getList() {
        List<WorkoutDuration> list = new ArrayList<WorkoutDuration>();
        // Returns a fresh, modifiable list in declaration order, so callers can change it without
        // affecting values().
        Collections.addAll(list, WorkoutDuration.values());
        return list;
    }
}
