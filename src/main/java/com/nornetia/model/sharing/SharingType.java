/*
 * Lists the content kinds that can be shared, each with a fixed integer code and a default string.
 * An integer is mapped back to a kind by that code.
 */
package com.nornetia.model.sharing;

public enum SharingType {
    CLUB(0, "club"),
    EXERCISE(1, "exercise"),
    WORKOUT(2, "workout"),
    PROGRAM(3, "program");

    private final int mValue;
    private final String mDefaultStringValue;

    /**
     * The codes 0 to 3 happen to equal the ordinals, but lookup uses the stored code rather than
     * the position.
     */
    SharingType(final int value, final String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    private int getValue() {
        return mValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * For example, 2 returns WORKOUT and 7 returns null, so callers must handle a missing match.
     */
    public static SharingType fromInteger(final int value) {
        for (SharingType type : SharingType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

}
