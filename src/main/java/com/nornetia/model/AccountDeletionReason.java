/*
 * Enumerates reasons a user can give for deleting an account, each with a fixed integer code and a
 * label taken from the application's string resources. toStringArray and getValues build two lists
 * for a picker. Both drop DIETETIC unless the remote setup flag FEATURE_DIARY_DIET_ENABLED is
 * true, so index i in one list matches index i in the other. formatReasons turns stored codes back
 * into one readable label string.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.Gender;

import java.util.ArrayList;

public enum AccountDeletionReason implements BaseEnum {
    /**
     * Codes 1 to 5 are what getValue returns and what fromInteger matches; they are not the
     * ordinals.
     */
    TOO_MUCH_COMPLICATED(1),
    TRAINING(2),
    DIETETIC(3),
    DONT_LIKE(4),
    OTHER(5);

    private final int mValue;

    AccountDeletionReason(int value) {
        mValue = value;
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
        // Mirrors isAllValue, so no reason is ever the default.
        return isAllValue();
    }

    @Override
    public String toString() {
        // Labels come from string resources, so they follow the device locale. The error label
        // after the switch is reached only by a constant that has no case.
        switch (this) {
            case TOO_MUCH_COMPLICATED:
                return MyApplication.getInstance().getResources().getString(R.string.account_deletion_too_much_complicated);
            case TRAINING:
                return MyApplication.getInstance().getResources().getString(R.string.account_deletion_training);
            case DIETETIC:
                return MyApplication.getInstance().getResources().getString(R.string.account_deletion_dietetic);
            case DONT_LIKE:
                return MyApplication.getInstance().getResources().getString(R.string.account_deletion_dont_like);
            case OTHER:
                return MyApplication.getInstance().getResources().getString(R.string.account_deletion_other);
        }

        return MyApplication.getInstance().getResources().getString(R.string.error);
    }

    /**
     * Linear search by code; a code that no constant has, such as 0 or 6, gives null.
     */
    private static AccountDeletionReason fromInteger(final int value) {
        for (final AccountDeletionReason type : AccountDeletionReason.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return null;
    }


    public static ArrayList<String> toStringArray() {
        final ArrayList<String> list = new ArrayList<>();
        for (final AccountDeletionReason type : AccountDeletionReason.values()) {
            if (type != DIETETIC || RemoteSetup.getSetup().getBooleanParam("FEATURE_DIARY_DIET_ENABLED")) {
                list.add(type.toString());
            }
        }

        return list;
    }

    public static ArrayList<Integer> getValues() {
        final ArrayList<Integer> list = new ArrayList<>();
        for (final AccountDeletionReason type : AccountDeletionReason.values()) {
            if (type != DIETETIC || RemoteSetup.getSetup().getBooleanParam("FEATURE_DIARY_DIET_ENABLED")) {
                list.add(type.getValue());
            }
        }

        return list;
    }

    /**
     * Joins labels with ";" in input order and skips unknown codes. For example, {1, 9, 5} gives
     * the TOO_MUCH_COMPLICATED label, one ";", then the OTHER label. Null or empty input gives "",
     * and duplicate codes repeat their label.
     */
    public static String formatReasons(int[] reasons) {
        StringBuilder result = new StringBuilder();

        if (reasons != null && reasons.length > 0) {
            for (int v : reasons) {
                final AccountDeletionReason reason = fromInteger(v);
                if (reason != null) {
                    if (result.length() > 0) {
                        result.append(";");
                    }
                    result.append(reason.toString());
                }
            }
        }

        return result.toString();
    }

    @Override
    public int getImageResId(Gender gender) {
        return -1;
    }

}
