/*
 * Maps a visibility level to a number, a JSON string, a label and an icon. Gson reads and writes
 * the constants through their SerializedName strings. fromInteger and fromString turn a stored
 * number or string back into a constant, or null when none matches.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

/**
 * Who can see a piece of the user's profile: everyone, only the user's coaches, or nobody.
 */
public enum Permission implements BaseEnum {

    /**
     * The SerializedName value and the default string are the same text for each constant, so JSON
     * and fromString agree.
     */
    @SerializedName("public")
    PUBLIC(0, "public"),

    @SerializedName("coach")
    COACH(1, "coach"),

    @SerializedName("private")
    PRIVATE(2, "private");

    private final int mValue;
    private final String mDefaultStringValue;

    Permission(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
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
        // PUBLIC is the only default; the other two return false.
        return this == PUBLIC;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * The icon of the permission; it does not depend on the gender.
     */
    @Override
    public int getImageResId(Gender gender) {
        // PRIVATE falls to default, as would any later constant without its own case.
        switch (this) {
            case PUBLIC:
                return R.drawable.ic_permission_public;
            case COACH:
                return R.drawable.ic_permission_coach;
            default:
                return R.drawable.ic_permission_private;
        }
    }

    @Override
    public String toString() {
        // Labels come from the app resources, so they follow the device language; PRIVATE takes
        // the default branch.
        switch (this) {
            case PUBLIC:
                return MyApplication.getInstance().getResources().getString(R.string.permission_public);
            case COACH:
                return MyApplication.getInstance().getResources().getString(R.string.permission_coach);
            default:
                return MyApplication.getInstance().getResources().getString(R.string.permission_private);
        }
    }

    /**
     * The values of all permissions, in declaration order.
     */
    public static int[] toArray() {
        // Example: the three constants give {0, 1, 2}.
        Permission[] values = values();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i].getValue();
        }
        return result;
    }

    /**
     * Returns null for an unknown number.
     */
    public static Permission fromInteger(int value) {
        // Example: 1 gives COACH, 3 gives null.
        for (Permission item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing matches.
     */
    public static Permission fromString(String value) {
        for (Permission item : values()) {
            // Exact, case-sensitive match: "coach" gives COACH, "Coach" gives null.
            if (item.getDefaultStringValue().equals(value)) {
                return item;
            }
        }
        return null;
    }
}
