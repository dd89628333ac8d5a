/*
 * Lists the connector kinds with their JSON names for Gson, and maps ordinals back to constants.
 */
package com.nornetia.model.generic;

import com.google.gson.annotations.SerializedName;

public enum ConnectorType {

    @SerializedName("ebiody")
    EBIODY,

    @SerializedName("googlefit")
    GFIT,

    @SerializedName("healthconnect")
    HEALTH_CONNECT,

    @SerializedName("strava")
    STRAVA,

    @SerializedName("scale_chipsea")
    SCALE_CHIPSEA,

    @SerializedName("accuniq")
    ACCUNIQ;

    /**
     * Only EBIODY yields its JSON name here, and every other constant yields an empty string, so
     * toString does not match the Gson names in general.
     */
    @Override
    public String toString() {
        switch (this) {
            case EBIODY:
                return "ebiody";
            default:
                return "";
        }
    }

    /**
     * Looks up by ordinal, from EBIODY at 0 to ACCUNIQ at 5; any other number gives null.
     */
    public static ConnectorType fromInteger(int n) {
        for (ConnectorType typ : ConnectorType.values()) {
            if (typ.ordinal() == n) {
                return typ;
            }
        }
        return null;
    }
}
