/*
 * Four physical activity levels, each with an integer value from 0 to 3 and a default string.
 * PhysicalActivitiesList uses the string to match incoming text and the value as the level's
 * number. The BaseEnum hooks report no image and no "all" or default member.
 */
package com.nornetia.model.nutrition;

import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;

public enum PhysicalActivityLevel implements BaseEnum {
    // Enum objects
    SEDENTARY(0, "sedentary"),
    LIGHTLY_ACTIVE(1, "lightly_active"),
    ACTIVE(2, "active"),
    VERY_ACTIVE(3, "very_active");


    private final int mValue;
    private final String mDefaultStringValue;

    PhysicalActivityLevel(int value, String defaultStringValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    /**
     * Returns -1 for every level and either gender, meaning no image resource.
     */
    @Override
    public int getImageResId(Gender gender) {
        return -1;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }

    /**
     * Returns isAllValue(), which is always false, so no level counts as the default.
     */
    @Override
    public boolean isDefaultValue() {
        return isAllValue();
    }

    public String getDefaultStringValue() {
        return this.mDefaultStringValue;
    }

    /**
     * Returns the level whose value equals level, or null when none does, for example for -1 or 4.
     */
    public static PhysicalActivityLevel fromInteger(int level) {
        for (PhysicalActivityLevel physicalActivityLevel : PhysicalActivityLevel.values()) {
            if (physicalActivityLevel.getValue() == level)
                return physicalActivityLevel;
        }

        return null;
    }
}
