/*
 * Lists the roles a user can hold in a club, which Gson parses from their serialized names, with a
 * localized label and a lookup by declaration order.
 */
package com.nornetia.model.user;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

public enum UserAccountTypeClub {
    @SerializedName("manager")
    MANAGER, @SerializedName("coach")
    COACH, @SerializedName("personal_trainer")
    PERSONAL_TRAINER;

    @Override
    public String toString() {
        // COACH and PERSONAL_TRAINER share the coach label.
        switch (this) {
            case MANAGER:
                return MyApplication.getInstance().getResources().getString(R.string.manager);

            case COACH:
            case PERSONAL_TRAINER:
                return MyApplication.getInstance().getResources().getString(R.string.coach);

            default:
                return MyApplication.getInstance().getResources().getString(R.string.error);
        }
    }

    /**
     * Matches by ordinal, from 0 for MANAGER to 2 for PERSONAL_TRAINER; any other value gives
     * null.
     */
    public static UserAccountTypeClub fromInteger(int value) {
        UserAccountTypeClub[] values = UserAccountTypeClub.values();
        for (UserAccountTypeClub typeValue : values) {
            if (typeValue.ordinal() == value) {
                return typeValue;
            }
        }

        return null;
    }
}
