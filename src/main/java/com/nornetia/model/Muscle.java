/*
 * Lists the muscle filters used to tag and filter items, each with a numeric code, a JSON tag name
 * and a drawable for male and female figures, plus ALL and UNKNOWN entries with no drawable (-1).
 * The nested MusclesGp enum bundles muscles into four body-region groups under the BaseEnumGroup
 * contract. Display text comes from localized string resources through the application instance,
 * and sortByName orders the real muscles by that text with a locale collator. Lookups by code, tag
 * or name scan values() linearly and return null on no match.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of muscles filters
 */
public enum Muscle implements BaseEnumFilter {

    @SerializedName("abs")                    ABS(1, "abs", R.drawable.abs_male, R.drawable.abs_female),
    @SerializedName("adductors")              ADDUCTORS(2, "adductors", R.drawable.adductors_male, R.drawable.adductors_female),
    @SerializedName("biceps")                 BICEPS(3, "biceps", R.drawable.biceps_male, R.drawable.biceps_female),
    @SerializedName("calves")                 CALVES(4, "calves", R.drawable.calves_male, R.drawable.calves_female),
    @SerializedName("chest")                  CHEST(5, "chest", R.drawable.chest_male, R.drawable.chest_female),
    @SerializedName("forearm")                FOREARM(6, "forearm", R.drawable.forearm_male, R.drawable.forearm_female),
    @SerializedName("glutes")                 GLUTES(7, "glutes", R.drawable.glutes_male, R.drawable.glutes_female),
    @SerializedName("hamstrings")             HAMSTRINGS(8, "hamstrings", R.drawable.hamstrings_male, R.drawable.hamstrings_female),
    @SerializedName("lats")                   LATS(9, "lats", R.drawable.lats_male, R.drawable.lats_female),
    @SerializedName("lower_back")             LOWER_BACK(10, "lower_back", R.drawable.lower_back_male, R.drawable.lower_back_female),
    @SerializedName("quads")                  QUADS(11, "quads", R.drawable.quads_male, R.drawable.quads_female),
    @SerializedName("shoulders")              SHOULDERS(12, "shoulders", R.drawable.shoulders_male, R.drawable.shoulders_female),
    @SerializedName("traps")                  TRAPS(13, "traps", R.drawable.traps_male, R.drawable.traps_female),
    @SerializedName("triceps")                TRICEPS(14, "triceps", R.drawable.triceps_male, R.drawable.triceps_female),
    /**
     * ALL uses code 0xFF (255), the value isAllValue compares against; UNKNOWN uses
     * Integer.MAX_VALUE.
     */
    ALL(0xFF, "all", -1, -1),
    UNKNOWN(Integer.MAX_VALUE, "", -1, -1)
    ;

    /**
     * Mutable state on an enum constant is shared across the whole process: setEnable on one
     * muscle affects every holder of that constant.
     */
    private boolean mIsEnable = true;

    private final int mValue;
    private final String mDefaultStringValue;
    private final int mDrawableMaleResId;
    private final int mDrawableFemaleResId;

    /**
     * The four groups cover all fourteen real muscles, each exactly once; ALL and UNKNOWN belong
     * to no group.
     */
    public enum MusclesGp implements BaseEnumGroup<Muscle> {
        BACK_GP(1, TRAPS, LATS, LOWER_BACK),
        CORE_GP(2, CHEST, ABS),
        ARMS_GP(3, SHOULDERS, BICEPS, TRICEPS, FOREARM),
        LEGS_GP(4, GLUTES, ADDUCTORS, QUADS, HAMSTRINGS, CALVES);

        private final int mValue, mDrawableMaleResId, mDrawableFemaleResId;
        /**
         * Filled in the constructor; getList returns this same list, so a caller that modifies it
         * changes the group for everyone.
         */
        private final ArrayList<Muscle> mMuscles = new ArrayList<>();

        private MusclesGp(int value, int drawableMaleResId, int drawableFemaleResId, Muscle... muscles) {
            mDrawableMaleResId = drawableMaleResId;
            mDrawableFemaleResId = drawableFemaleResId;
            mValue = value;
            Collections.addAll(mMuscles, muscles);
        }

        /**
         * Every declared group uses this overload, so group drawables are always -1 and
         * getImageResId returns -1 for any gender.
         */
        private MusclesGp(int value, Muscle... muscles) {
            this(value, -1, -1, muscles);
        }

        /**
         * Groups have no tag name, so this always returns null.
         */
        public String getDefaultStringValue() {
            return null;
        }

        @Override
        public String toString() {
            // CORE_GP and ARMS_GP join two resource strings with " - "; every constant has a case,
            // so the final empty return is never reached.
            switch (this) {
                case BACK_GP:
                    return MyApplication.getInstance().getResources().getString(R.string.muscles_back);
                case CORE_GP:
                    return MyApplication.getInstance().getResources().getString(R.string.muscles_chest) +
                    " - " + MyApplication.getInstance().getResources().getString(R.string.muscles_abs);
                case ARMS_GP:
                    return MyApplication.getInstance().getResources().getString(R.string.muscle_shoulders) +
                            " - " + MyApplication.getInstance().getResources().getString(R.string.muscles_arms);
                case LEGS_GP:
                    return MyApplication.getInstance().getResources().getString(R.string.muscles_legs);
            }
            return "";
        }

        @Override
        public boolean isAllValue() {
            return false;
        }

        @Override
        public int getImageResId(Gender gender) {
            // Any gender other than MALE, null included, selects the female resource.
            return gender == Gender.MALE ? mDrawableMaleResId : mDrawableFemaleResId;
        }

        @Override
        public boolean isDefaultValue() {
            return isAllValue();
        }

        @Override
        public int getValue() {
            return mValue;
        }

        @Override
        public ArrayList<Muscle> getList() {
            return mMuscles;
        }
    }

    /**
     * A drawable id of -1 marks an entry without an image.
     */
    private Muscle(int value, String stringValue, int drawableMaleResId, int drawableFemaleResId) {
        this.mValue = value;
        this.mDefaultStringValue = stringValue;
        this.mDrawableMaleResId = drawableMaleResId;
        this.mDrawableFemaleResId = drawableFemaleResId;
    }

    @Override
    public int getImageResId(Gender gender) {
        // Any gender other than MALE, null included, falls back to the female drawable; ALL and
        // UNKNOWN return -1 either way.
        if (gender == Gender.MALE)
            return mDrawableMaleResId;
        return mDrawableFemaleResId;
    }

    @Override
    public boolean isEnable() {
        return mIsEnable;
    }

    @Override
    public void setEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        // Compares codes rather than identity; only ALL has code 255, so this is true for ALL
        // alone.
        return mValue == ALL.getValue();
    }

    @Override
    public boolean isDefaultValue() {
        // Delegates so that the default filter and the ALL entry are the same thing.
        return isAllValue();
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Return a localized string representation of the current value
     */
    @Override
    public String toString() {

        String ret;
        // UNKNOWN has no case and reaches the default branch, which shows the generic error text.
        switch (this) {
            case ABS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_abs);
                break;
            case ADDUCTORS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_adductors);
                break;
            case BICEPS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_biceps);
                break;
            case CALVES:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_calves);
                break;
            case CHEST:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_chest);
                break;
            case FOREARM:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_forearm);
                break;
            case TRICEPS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_triceps);
                break;
            case LATS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_lats);
                break;
            case LOWER_BACK:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_lower_back);
                break;
            case HAMSTRINGS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_hamstrings);
                break;
            case GLUTES:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_glutes);
                break;
            case QUADS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_quads);
                break;
            case SHOULDERS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_shoulders);
                break;
            case TRAPS:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_traps);
                break;
            case ALL:
                ret = MyApplication.getInstance().getResources().getString(R.string.muscle_all);
                break;
            default:
                ret = MyApplication.getInstance().getResources().getString(R.string.error);
                break;
        }

        return ret;
    }

    public static Muscle fromTagId(String tagValue) {
        Muscle[] muscles = Muscle.values();
        for (Muscle current : muscles) {
            // Skips ALL and UNKNOWN so only the fourteen real muscles match, which means a tag of
            // "all" yields null instead of ALL.
            if(current != ALL && current != UNKNOWN && StringUtils.equals(current.getDefaultStringValue(), tagValue)){
                return current;
            }
        }

        return null;
    }

    /**
     * Returns null rather than UNKNOWN when no code matches; 255 maps to ALL.
     */
    public static Muscle fromInteger(int value) {
        Muscle[] list = Muscle.values();
        for (Muscle current : list) {
            if (current.getValue() == value)
                return current;
        }
        return null;
    }

    public static Muscle fromString(String value) {
        Muscle[] list = Muscle.values();
        for (Muscle current : list) {
            // Unlike fromTagId this includes ALL, so "all" maps to ALL; a null value returns null
            // because equals(null) is false.
            if (current.getDefaultStringValue().equals(value))
                return current;
        }
        return null;
    }

    /**
     * Sorts the fourteen real muscles by their localized names with a primary-strength collator
     * for the locale CompatUtils gives, so case and accents do not affect the order, then maps
     * each sorted name back to its constant.
     */
    public static List<Muscle> sortByName() {
        final Muscle[] muscles = Muscle.values();
        final List<Muscle> list = new ArrayList<>();
        final List<String> musclesNames = new ArrayList<>();

        for (final Muscle muscle : muscles) {
            if (muscle != Muscle.ALL && muscle != Muscle.UNKNOWN) {
                musclesNames.add(muscle.toString());
            }
        }

        final Collator collator = Collator.getInstance(CompatUtils.getLocale(false));
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(musclesNames, collator);
        // Maps back by a nested scan: if two muscles had names equal apart from case, each name
        // would add both constants and the list would hold duplicates, so the localized names must
        // stay distinct.
        for (final String name : musclesNames) {
            for (final Muscle muscle : muscles) {
                if (name.equalsIgnoreCase(muscle.toString())) {
                    list.add(muscle);
                }
            }
        }

        return list;
    }
}
