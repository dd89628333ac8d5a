/*
 * Two training kinds with their JSON names; fromInteger maps 0 to ACTIVITY, 1 to TRAINING, and any
 * other number to null.
 */
package com.nornetia.model.generic;

import com.google.gson.annotations.SerializedName;

public enum FreeTrainingType {

    @SerializedName("activity")
    ACTIVITY,

    @SerializedName("training")
    TRAINING;

    public static FreeTrainingType fromInteger(int n) {
        for (FreeTrainingType notif : FreeTrainingType.values()) {
            if (notif.ordinal() == n) {
                return notif;
            }
        }
        return null;
    }
}
