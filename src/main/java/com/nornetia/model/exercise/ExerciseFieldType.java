/*
 * Defines three kinds of exercise field (REPS, TIME, CARDIO), each pairing a numeric value with a
 * default lowercase string and implementing BaseEnum. toString looks up a localized label through
 * the application instance's resources, so it needs that instance to exist. The static helpers
 * build lists in declaration order, so index i of toStringArray and index i of getValues describe
 * the same constant.
 */
package com.nornetia.model.exercise;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;

import java.util.ArrayList;

public enum ExerciseFieldType implements BaseEnum {
    REPS(1, "reps"),
    TIME(2, "time"),
    CARDIO(3, "cardio");

    private final String mDefaultStringValue;
    private final int   mValue;

    ExerciseFieldType(int value, String defaultStringValue) {
        mDefaultStringValue = defaultStringValue;
        mValue = value;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isDefaultValue() {
        // Delegates to isAllValue, which returns false, so no constant here reports itself as the
        // default.
        return isAllValue();
    }

    @Override
    public boolean isAllValue() {
        return false;
    }

    @Override
    public int getImageResId(final Gender gender) {
        // Returns -1 for every constant, whatever gender is passed.
        return -1;
    }

    @Override
    public String toString() {
        switch (this) {
            case REPS:
                return MyApplication.getInstance().getResources().getString(R.string.repetitions);
            case TIME:
                return MyApplication.getInstance().getResources().getString(R.string.time);
            case CARDIO:
                return MyApplication.getInstance().getResources().
                        getString(R.string.cardio_exercise_type);
            // Only reachable if a constant is added without a matching case above.
            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }

    }

    /**
     * Compares against ordinal() rather than getValue(): 0 gives REPS, 2 gives CARDIO, and 3 or
     * any negative number gives null, so callers must handle a null result.
     */
    public static ExerciseFieldType fromInteger(final int x) {
        for (final ExerciseFieldType e : values()) {
            if (e.ordinal() == x) {
                return e;
            }
        }
        return null;
    }

    public static ArrayList<String> toStringArray() {
        final ArrayList<String> l = new ArrayList<String>();
        l.add(REPS.toString());
        l.add(TIME.toString());
        l.add(CARDIO.toString());
        return l;
    }

    public static ArrayList<Integer> getValues() {
        final ArrayList<Integer> l = new ArrayList<Integer>();
        l.add(REPS.getValue());
        l.add(TIME.getValue());
        l.add(CARDIO.getValue());
        return l;
    }
}
