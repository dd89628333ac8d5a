/*
 * Lists every body metric by its JSON key, with each metric tied to a BodyDataType category:
 * measurements, composition, sleep, stress or activity. Gson maps JSON strings through
 * @SerializedName, fromString maps the same strings by hand, and fromInteger maps ordinals back,
 * which the Parcelable classes use to store a metric as an int. Because ordinals follow
 * declaration order, inserting or reordering constants changes the value that a stored ordinal
 * maps to.
 */
package com.nornetia.model.body;

import com.nornetia.ui.author.user.body.BodyDataListFragment.BodyDataType;
import com.google.gson.annotations.SerializedName;

public enum BodyData {

    @SerializedName("forearm_right")
    FOREARM_RIGHT("forearm_right", BodyDataType.MEASUREMENTS),
    @SerializedName("forearm_left")
    FOREARM_LEFT("forearm_left", BodyDataType.MEASUREMENTS),
    @SerializedName("arm_right")
    ARM_RIGHT("arm_right", BodyDataType.MEASUREMENTS),
    @SerializedName("arm_left")
    ARM_LEFT("arm_left", BodyDataType.MEASUREMENTS),
    @SerializedName("thighs_right")
    THIGH_RIGHT("thighs_right", BodyDataType.MEASUREMENTS),
    @SerializedName("thighs_left")
    THIGH_LEFT("thighs_left", BodyDataType.MEASUREMENTS),
    @SerializedName("shoulders")
    SHOULDERS("shoulders", BodyDataType.MEASUREMENTS),
    @SerializedName("hips")
    HIPS("hips", BodyDataType.MEASUREMENTS),
    /**
     * BMI is a measurement with key "bmi", while BODY_MASS_INDEX further down is a separate
     * composition metric with its own key.
     */
    @SerializedName("bmi")
    BMI("bmi", BodyDataType.MEASUREMENTS),
    @SerializedName("calf_right")
    CALF_RIGHT("calf_right", BodyDataType.MEASUREMENTS),
    @SerializedName("calf_left")
    CALF_LEFT("calf_left", BodyDataType.MEASUREMENTS),
    @SerializedName("neck")
    NECK("neck", BodyDataType.MEASUREMENTS),
    @SerializedName("weight")
    WEIGHT("weight", BodyDataType.MEASUREMENTS),
    @SerializedName("chest")
    CHEST("chest", BodyDataType.MEASUREMENTS),
    @SerializedName("bfp")
    BFP("bfp", BodyDataType.COMPOSITION),
    @SerializedName("height")
    HEIGHT("height", BodyDataType.MEASUREMENTS),
    @SerializedName("waist")
    WAIST("waist", BodyDataType.MEASUREMENTS),

    @SerializedName("sleep")
    SLEEP("sleep", BodyDataType.SLEEP),

    @SerializedName("stress_level")
    STRESS_LEVEL("stress_level", BodyDataType.STRESS),

    @SerializedName("metabolic_age")
    METABOLIC_AGE("metabolic_age", BodyDataType.COMPOSITION),
    @SerializedName("body_score")
    BODY_SCORE("body_score", BodyDataType.COMPOSITION),
    @SerializedName("basal_metabolic_rate")
    BASAL_METABOLIC_RATE("basal_metabolic_rate", BodyDataType.COMPOSITION),
    @SerializedName("muscle_volume")
    MUSCLE_VOLUME("muscle_volume", BodyDataType.COMPOSITION),
    @SerializedName("skeletal_muscle_mass")
    SKELETAL_MUSCLE_MASS("skeletal_muscle_mass", BodyDataType.COMPOSITION),
    @SerializedName("body_water_percentage")
    BODY_WATER_PERCENTAGE("body_water_percentage", BodyDataType.COMPOSITION),
    @SerializedName("bone_mineral_content")
    BONE_MINERAL_CONTENT("bone_mineral_content", BodyDataType.COMPOSITION),
    @SerializedName("protein_percentage")
    PROTEIN_PERCENTAGE("protein_percentage", BodyDataType.COMPOSITION),
    @SerializedName("body_mass_index")
    BODY_MASS_INDEX("body_mass_index", BodyDataType.COMPOSITION),
    @SerializedName("viscera_fat_rank")
    VISCERA_FAT_RANK("viscera_fat_rank", BodyDataType.COMPOSITION),
    @SerializedName("phase_angle")
    PHASE_ANGLE("phase_angle", BodyDataType.COMPOSITION),
    @SerializedName("fat_free_mass")
    FAT_FREE_MASS("fat_free_mass", BodyDataType.COMPOSITION),

    @SerializedName("steps")
    STEPS("steps", BodyDataType.ACTIVITY),
    @SerializedName("calories")
    CALORIES("calories", BodyDataType.ACTIVITY),


    UNKNOWN("", BodyDataType.MEASUREMENTS);


    /**
     * JSON key of the metric, used by fromString.
     */
    private final String mDefaultStringValue;
    private final BodyDataType mBodyDataType;

    BodyData(String defaultStringValue, BodyDataType bodyDataType) {
        this.mDefaultStringValue = defaultStringValue;
        this.mBodyDataType = bodyDataType;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    public BodyDataType getBodyDataType() {
        return mBodyDataType;
    }

    /**
     * Matches on ordinal, so 0 gives FOREARM_RIGHT and 2 gives ARM_RIGHT. Any negative or
     * too-large value gives null.
     */
    public static BodyData fromInteger(int x) {
        for (BodyData e : values()) {
            if (e.ordinal() == x)
                return e;
        }

        return null;
    }

    /**
     * Exact, case-sensitive match on the key. A null or unknown string gives null, and "" gives
     * UNKNOWN.
     */
    public static BodyData fromString(String s) {
        for (BodyData e : values()) {
            if (e.getDefaultStringValue().equals(s))
                return e;
        }

        return null;
    }
}
