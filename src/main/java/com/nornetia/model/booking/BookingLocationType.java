/*
 * Lists the ways a booking can take place, each with the wire string Gson uses and a stored copy
 * of that string for manual lookup. fromInteger and fromString both scan values() and return null
 * when nothing matches.
 */
package com.nornetia.model.booking;

import com.google.gson.annotations.SerializedName;

public enum  BookingLocationType {

    @SerializedName("custom")
    CUSTOM("custom"),

    @SerializedName("physical")
    PHYSICAL("physical"),

    @SerializedName("outbound_call")
    OUTBOUND_CALL("outbound_call"), // Call provided number

    @SerializedName("inbound_call")
    INBOUND_CALL("inbound_call"), // Receive call

    @SerializedName("url")
    URL("url");

    private final String mDefaultStringValue;

    BookingLocationType(String defaultStringValue) {
        mDefaultStringValue = defaultStringValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * The lookup is based on ordinals, so reordering the constants changes what stored parcels
     * decode to; for example, 3 currently gives INBOUND_CALL.
     */
    public static BookingLocationType fromInteger(int fromOrdinal) {
        for (BookingLocationType item : BookingLocationType.values()) {
            if (item.ordinal() == fromOrdinal) {
                return item;
            }
        }
        return null;
    }

    public static BookingLocationType fromString(String fromDefault) {
        for (BookingLocationType item : BookingLocationType.values()) {
            // The match is exact and case-sensitive; a null input returns null because
            // equals(null) is false.
            if (item.getDefaultStringValue().equals(fromDefault)) {
                return item;
            }
        }
        return null;
    }
}
