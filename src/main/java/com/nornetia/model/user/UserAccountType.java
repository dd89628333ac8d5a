/*
 * Lists the account types a user can have and converts them from ordinals and constructor strings,
 * and to display labels. fromInteger relies on declaration order and fromString on the constructor
 * strings, which for NORNETIA differ from its Gson name.
 */
package com.nornetia.model.user;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

/**
 * Account types parsed by Gson from lowercase names. NORNETIA uses the serialized name "coach", and
 * UNKNOWN has no serialized name.
 */
public enum UserAccountType {
    @SerializedName("free")
    FREE("free"), @SerializedName("premium")
    PREMIUM("premium"), @SerializedName("coach")
    COACH("coach"), @SerializedName("coach")
    NORNETIA("nornetia"), UNKNOWN("");

    private final String mDefaultStringValue;

    UserAccountType(String stringValue) {
        mDefaultStringValue = stringValue;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Only FREE and PREMIUM have their own label; every other type shows the error string
     * resource.
     */
    @Override
    public String toString() {
        switch (this) {
            case FREE:
                return MyApplication.getInstance().getResources().getString(R.string.user_account_type_free);

            case PREMIUM:
                return MyApplication.getInstance().getResources().getString(R.string.user_account_type_premium);

            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }

    /**
     * Matches by ordinal, so results depend on declaration order: 0 is FREE and 4 is UNKNOWN, and
     * any value outside 0 to 4 gives null.
     */
    public static UserAccountType fromInteger(int value) {
        UserAccountType[] values = UserAccountType.values();
        for (UserAccountType typeValue : values) {
            if (typeValue.ordinal() == value) {
                return typeValue;
            }
        }

        return null;
    }

    /**
     * Compares against the constructor strings, so "nornetia" yields NORNETIA; null or unmatched
     * input gives null.
     */
    public static UserAccountType fromString(String value) {
        UserAccountType[] values = UserAccountType.values();
        for (UserAccountType typeValue : values) {
            if (typeValue.getDefaultStringValue().equals(value)) {
                return typeValue;
            }
        }

        return null;
    }
}
