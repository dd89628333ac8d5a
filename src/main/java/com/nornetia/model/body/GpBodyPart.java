/*
 * Enumerates the body areas of a GpBodyPart, each with an int value, a string key and a localized
 * label returned by toString. getList builds the set offered for a gender and marks FULL_BODY as
 * the default. The default flag is a mutable field on the shared enum constants, so it is global
 * state that getList sets. The BaseEnum image and "all" methods return fixed answers for every
 * constant.
 */
package com.nornetia.model.body;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;

import java.util.ArrayList;
import java.util.List;

public enum GpBodyPart implements BaseEnum {
    FULL_BODY(0, "full_body") {

        // The label comes from string resources, so it follows the device locale rather than the
        // constant name.
        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.gp_body_part_full_body);
        }
    },
    /**
     * Shares the key "abs" with ABS. getList offers this one for FEMALE and ABS for any other
     * gender.
     */
    ABS_GLUTES(1, "abs") {

        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.gp_body_part_abs_glutes);
        }
    },
    ABS(2, "abs") {

        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.gp_body_part_abs);
        }
    },

    TOP_BODY(3, "top_body") {

        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.gp_body_part_top_body);
        }
    },
    BOTTOM_BODY(4, "bottom_body") {

        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.gp_body_part_bottom_body);
        }
    },
    ARMS(5, "arms") {

        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.gp_body_part_arms);
        }
    };

    private final int mValue;
    /**
     * Not final and stored on the shared constant. Only getList sets it, and only for FULL_BODY;
     * it is never reset, so it stays false until getList is first called.
     */
    private boolean mIsDefault;
    private final String mDefaultStringValue;

    GpBodyPart(int value, String defaultStringValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isDefaultValue() {
        return mIsDefault;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Matches on mValue rather than the ordinal, though here the two coincide, from 0 to 5. An
     * unknown value gives null.
     */
    public static GpBodyPart fromInteger(int x) {
        for (GpBodyPart e : values()) {
            if (e.getValue() == x)
                return e;
        }

        return null;
    }

    public static List<GpBodyPart> getList(Gender g) {
        List<GpBodyPart> l = new ArrayList<>();

        // FEMALE gets five parts, ending with ARMS. Any other gender, including null, gets four
        // parts, with ABS in place of ABS_GLUTES and ARMS.
        if (g == Gender.FEMALE) {
            l.add(FULL_BODY);
            l.add(ABS_GLUTES);
            l.add(TOP_BODY);
            l.add(BOTTOM_BODY);
            l.add(ARMS);

            FULL_BODY.mIsDefault = true;
        } else {
            l.add(FULL_BODY);
            l.add(TOP_BODY);
            l.add(BOTTOM_BODY);
            l.add(ABS);

            FULL_BODY.mIsDefault = true;
        }

        return l;
    }

    @Override
    public int getImageResId(Gender gender) {
        // Returns -1 for every part, whatever the gender.
        return -1;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }
}
