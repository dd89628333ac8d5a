/*
 * Lists user fitness goals, each with a numeric code and a wire string. Gson uses both for five
 * goals, while ALL has code 255 and no serialized name. Display texts come from app string
 * resources through MyApplication, so toString and the step-string methods need the application
 * instance. getList builds a four-goal order that depends on gender and the white-label checks.
 * getValues and toGoal(Gender, int) read that order, and toStringArray repeats it by hand.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public enum Goal implements BaseEnum {

    @SerializedName("lose_fat")
    LOSE_FAT(0, "lose_fat"),

    @SerializedName("build_muscle")
    BUILD_MUSCLE(1, "build_muscle"),

    @SerializedName("transform")
    TRANSFORM(2, "transform"),

    @SerializedName("better_health")
    BETTER_HEALTH(3, "better_health"),

    @SerializedName("improve_cardio")
    IMPROVE_CARDIO(4, "improve_cardio"),

    ALL(255, "all");


    public static final int sDEFAULT = 0;

    private final int mValue;
    private final String mDefaultStringValue;


    Goal(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        // Compares codes, and only ALL has code 255.
        return mValue == Goal.ALL.getValue();
    }

    @Override
    public boolean isDefaultValue() {
        // Treats ALL as the default, so only ALL returns true.
        return isAllValue();
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public int getImageResId(Gender gender) {
        // No goal has an image resource; every gender gets -1.
        return -1;
    }

    @Override
    public String toString() {
        // Returns localized text, so anything that matches against it, as toGoal(String) does,
        // depends on the device language.
        switch (this) {
            case LOSE_FAT:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_lose_fat);
            case BUILD_MUSCLE:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_build_muscle);
            case TRANSFORM:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_transform);
            case BETTER_HEALTH:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_better_health);
            case IMPROVE_CARDIO:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_improve_cardio);
            case ALL:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_all);
            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }

    /**
     * ALL has no case here and falls through to the error string.
     */
    public String toSigninConnectStepString() {
        switch (this) {
            case LOSE_FAT:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_lose_fat_signup_connect);
            case BUILD_MUSCLE:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_build_muscle_signup_connect);
            case TRANSFORM:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_transform_signup_connect);
            case BETTER_HEALTH:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_better_health_signup_connect);
            case IMPROVE_CARDIO:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_improve_cardio_signup_connect);
            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }

    /**
     * As above, ALL gets the error string.
     */
    public String toPremiumStepString() {
        switch (this) {
            case LOSE_FAT:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_lose_fat_premium);
            case BUILD_MUSCLE:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_build_muscle_premium);
            case TRANSFORM:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_transform_premium);
            case BETTER_HEALTH:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_better_health_premium);
            case IMPROVE_CARDIO:
                return MyApplication.getInstance().getResources().getString(R.string.user_goal_improve_cardio_premium);
            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }


    /**
     * Linear search over codes; an unknown code such as 5 returns null, so callers must
     * null-check.
     */
    public static Goal fromInteger(int goal) {
        for (Goal item : values()) {
            if (item.getValue() == goal) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches the wire string case-sensitively; null or unknown input returns null, because equals
     * is called on each constant's string.
     */
    public static Goal fromString(String string) {
        for (Goal item : values()) {
            if (item.getDefaultStringValue().equals(string)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Puts ALL first, then the rest in declaration order: ALL, LOSE_FAT, BUILD_MUSCLE, TRANSFORM,
     * BETTER_HEALTH, IMPROVE_CARDIO.
     */
    public static List<Goal> sortByIndex() {
        Goal[] values = values();
        List<Goal> result = new ArrayList<>();
        for (Goal value : values) {
            if (value != Goal.ALL) {
                result.add(value);
            }
        }
        result.add(0, Goal.ALL);
        return result;
    }

    /**
     * Produces display strings in the same order as getList for the same gender and labels. Both
     * must change together, or an index picked from this list maps to the wrong goal in
     * toGoal(Gender, int).
     */
    public static ArrayList<String> toStringArray(Gender gender) {
        final ArrayList<String> units = new ArrayList<>();
        // The isFlyHeartWhiteLabel check wins over gender. Female users and the
        // isJgCoachingWhiteLabel case share the second order, and everyone else gets the order
        // that starts with BUILD_MUSCLE.
        if (HelpUtils.isFlyHeartWhiteLabel()) {
            units.add(Goal.LOSE_FAT.toString());
            units.add(Goal.BETTER_HEALTH.toString());
            units.add(Goal.TRANSFORM.toString());
            units.add(Goal.BUILD_MUSCLE.toString());
        } else if (gender == Gender.FEMALE || HelpUtils.isJgCoachingWhiteLabel()) {
            units.add(Goal.LOSE_FAT.toString());
            units.add(Goal.TRANSFORM.toString());
            units.add(Goal.BETTER_HEALTH.toString());
            units.add(Goal.BUILD_MUSCLE.toString());
        } else {
            units.add(Goal.BUILD_MUSCLE.toString());
            units.add(Goal.TRANSFORM.toString());
            units.add(Goal.LOSE_FAT.toString());
            units.add(Goal.BETTER_HEALTH.toString());
        }

        return units;
    }

    /**
     * IMPROVE_CARDIO and ALL are never added, so every branch returns exactly four goals.
     */
    public static ArrayList<Goal> getList(Gender gender) {
        final ArrayList<Goal> goals = new ArrayList<>();
        if (HelpUtils.isFlyHeartWhiteLabel()) {
            goals.add(Goal.LOSE_FAT);
            goals.add(Goal.BETTER_HEALTH);
            goals.add(Goal.TRANSFORM);
            goals.add(Goal.BUILD_MUSCLE);
        } else if (gender == Gender.FEMALE || HelpUtils.isJgCoachingWhiteLabel()) {
            goals.add(Goal.LOSE_FAT);
            goals.add(Goal.TRANSFORM);
            goals.add(Goal.BETTER_HEALTH);
            goals.add(Goal.BUILD_MUSCLE);
        } else {
            goals.add(Goal.BUILD_MUSCLE);
            goals.add(Goal.TRANSFORM);
            goals.add(Goal.LOSE_FAT);
            goals.add(Goal.BETTER_HEALTH);
        }

        return goals;
    }

    /**
     * Example: a male user with neither white-label check true gets [1, 2, 0, 3].
     */
    public static ArrayList<Integer> getValues(Gender gender) {
        List<Goal> goals = Goal.getList(gender);
        ArrayList<Integer> values = new ArrayList<>();
        for (Goal goal : goals) {
            values.add(goal.getValue());
        }

        return values;
    }

    /**
     * Uses the male ordering, which still switches on the white-label checks.
     */
    public static ArrayList<Integer> getValues() {
        return getValues(Gender.MALE);
    }

    /**
     * Matches the localized display text of all six constants, ignoring case. Null, empty or
     * unmatched input falls back to BETTER_HEALTH rather than null.
     */
    public static Goal toGoal(String value) {
        if (!TextUtils.isEmpty(value)) {
            Goal[] values = Goal.values();
            for (Goal goal : values) {
                if (goal.toString().toLowerCase().equals(value.toLowerCase())) {
                    return goal;
                }
            }
        }
        return Goal.BETTER_HEALTH;
    }

    /**
     * Maps a position in getList to a goal. Any index of 4 or more falls back to BETTER_HEALTH;
     * the index must not be negative.
     */
    public static Goal toGoal(Gender gender, int index) {
        ArrayList<Goal> goals = Goal.getList(gender);
        if (index < goals.size()) {
            return goals.get(index);
        }
        return Goal.BETTER_HEALTH;
    }
}
