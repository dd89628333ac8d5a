/*
 * Lists the four kinds of training part. Each constant carries a lowercase key that Gson maps to
 * and from JSON, a plural service name, a numeric value and two drawable ids. toString and
 * toHintString return localized text through the MyApplication instance's resources, so they need
 * that instance to exist. fromInteger maps a value back to its constant.
 */
package com.nornetia.model.training;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

public enum TrainingPartType {
    @SerializedName("warmup")
    WARMUP("warmup", "warmups", 0, R.drawable.ic_warmup, R.drawable.ic_warmup_tab),

    @SerializedName("cooldown")
    COOLDOWN("cooldown", "cooldowns", 1, R.drawable.ic_cooldown, R.drawable.ic_cooldown_tab),

    @SerializedName("wod")
    WOD("wod", "wods", 2, R.drawable.ic_wod, R.drawable.ic_wod_tab),

    @SerializedName("strength")
    STRENGTH("strength", "strengths", 3, R.drawable.ic_skills, R.drawable.ic_skills_tab),

    ;

    /**
     * Distinct values 0 to 3, the only numbers fromInteger can resolve.
     */
    private final int mValue;
    /**
     * Plural form of the key, for example "wods" for WOD.
     */
    private final String mService;
    private final String mType;
    private final int mIconResId;
    private final int mTabIconResId;

    /**
     * The arguments come in the order type, service, value, which is not the order of the fields
     * above.
     */
    TrainingPartType(String type, String service, int value, int iconResId, int tabIconResId) {
        mValue = value;
        mService = service;
        mType = type;
        mIconResId = iconResId;
        mTabIconResId = tabIconResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getTabIconResId() {
        return mTabIconResId;
    }

    /**
     * Every constant returns the same background drawable.
     */
    public int getBackgroundResId() {
        return R.drawable.template_wod_background;
    }

    /**
     * Returns localized text, so the result changes with the device language; getType returns the
     * fixed key instead.
     */
    @Override
    public String toString() {
        switch (this) {
            case WARMUP:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_type_warmup);
            case COOLDOWN:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_type_cooldown);
            case STRENGTH:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_type_strength);
            case WOD:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_type_wod);
            default:
                return "";
        }
    }

    /**
     * Per-type hint text, chosen the same way as in toString.
     */
    public String toHintString() {
        switch (this) {
            case WARMUP:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_part_warmup_description_hint);
            case COOLDOWN:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_part_cooldown_description_hint);
            case STRENGTH:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_part_strength_description_hint);
            case WOD:
                return MyApplication.getInstance().getResources().getString(
                        R.string.training_part_wod_description_hint);
            default:
                return "";
        }
    }

    /**
     * Returns the "other" label, which no constant's toString returns.
     */
    public static String getDefaultString() {
        return MyApplication.getInstance().getResources().getString(R.string.training_type_other);
    }

    public int getValue() {
        return mValue;
    }

    public String getType() {
        return mType;
    }

    public String getService() {
        return mService;
    }

    /**
     * Scans values() in order and returns null for any number outside 0 to 3, for example
     * fromInteger(4), so callers must handle null.
     */
    public static TrainingPartType fromInteger(int value) {
        for (TrainingPartType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
