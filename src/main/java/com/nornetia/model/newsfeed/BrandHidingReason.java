/*
 * Lists the reasons a brand post can be hidden. The codes and wire names are the same as for ads,
 * but the labels come from brand-specific strings. Codes map to constants through fromInteger, and
 * toArray collects every code in declaration order. The BaseEnum methods report no image and never
 * an 'all' or default value.
 */
package com.nornetia.model.newsfeed;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

public enum BrandHidingReason implements BaseEnum {

    @SerializedName("no_relevant")
    NO_RELEVANT(0, "no_relevant"),

    @SerializedName("too_many_times")
    TOO_MANY_TIMES(1, "too_many_times"),

    @SerializedName("inappropriate")
    INAPPROPRIATE(2, "inappropriate");


    /**
     * fromInteger stops at the first match, so every code must be distinct for each constant to be
     * reachable by code.
     */
    private final int mValue;

    private final String mDefaultStringValue;

    BrandHidingReason(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    @Override
    public int getImageResId(Gender gender) {
        // -1 means there is no image resource for any gender.
        return -1;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }

    @Override
    public boolean isDefaultValue() {
        return isAllValue();
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public String toString() {
        // The label comes from MyApplication's resources, so it is available only once the
        // application instance exists. The default case is reached only by a constant that has no
        // case of its own.
        String result;
        switch (this) {
            case NO_RELEVANT:
                result = MyApplication.getInstance().getResources().getString(R.string.brand_no_relevant);
                break;
            case INAPPROPRIATE:
                result = MyApplication.getInstance().getResources().getString(R.string.brand_inappropriate);
                break;
            case TOO_MANY_TIMES:
                result =MyApplication.getInstance().getResources().getString(R.string.brand_too_many_times);
                break;
            default:
                result = MyApplication.getInstance().getResources().getString(R.string.error);
        }

        return result;
    }

    /**
     * Linear scan over values(). fromInteger(2) gives INAPPROPRIATE, while any code without a
     * constant, such as -1, gives null.
     */
    public static BrandHidingReason fromInteger(int s) {
        for (BrandHidingReason k : BrandHidingReason.values()) {
            if (k.getValue() == s) {
                return k;
            }
        }

        return null;
    }

    /**
     * Builds the codes in declaration order, currently {0, 1, 2}.
     */
    public static int[] toArray() {
        BrandHidingReason[] values = BrandHidingReason.values();
        int[] result = new int[values.length];

        for (int i = 0; i < values.length; ++i) {
            result[i] = values[i].getValue();
        }

        return result;
    }
}
