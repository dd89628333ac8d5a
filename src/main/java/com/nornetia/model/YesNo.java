/*
 * A two-value answer usable wherever a BaseEnum is expected. NO has code 0 and string "0", and YES
 * has code 1 and string "1". YES is the default value. isAllValue is false for both, and
 * getImageResId gives -1, so neither has an image. toString returns localized words from app
 * resources, which needs the MyApplication instance.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;

import java.util.ArrayList;
import java.util.List;

public enum YesNo implements BaseEnum {
    NO(0, "0", false),
    YES(1, "1", true);

    private final int mValue;

    private final String mDefaultStringValue;

    private final boolean mIsDefaultValue;

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }
    /**
     * True for YES and false for NO.
     */
    @Override
    public boolean isDefaultValue() { return mIsDefaultValue; }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    YesNo(int value, String defaultStringValue, boolean isDefaultValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
        this.mIsDefaultValue = isDefaultValue;
    }

    /**
     * -1 for every gender.
     */
    @Override
    public int getImageResId(Gender gender) {
        return -1;
    }

    @Override
    public String toString() {
        switch (this) {
            case YES:
                return MyApplication.getInstance().getResources().getString(R.string.yes);

            case NO:
                return MyApplication.getInstance().getResources().getString(R.string.no);

            // With only YES and NO declared, this branch runs only if a constant is added without
            // its own case.
            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }

    /**
     * An unknown code returns null.
     */
    public static YesNo fromInteger(int value) {
        for (YesNo yesNo : values()) {
            if (yesNo.getValue() == value) {
                return yesNo;
            }
        }
        return null;
    }

    /**
     * A new list on each call, with YES placed before NO. values() returns them in the opposite
     * order.
     */
    public static List<YesNo> getList() {
        List<YesNo> list = new ArrayList<YesNo>();

        list.add(YES);
        list.add(NO);

        return list;
    }
}
