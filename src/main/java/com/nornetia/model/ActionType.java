/*
 * Action kinds that Gson reads and writes by the lowercase names in @SerializedName; the Java
 * constant names never appear in JSON.
 */
package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

public enum ActionType {

    @SerializedName("sponsorship")
    SPONSORSHIP,

    @SerializedName("club")
    CLUB,

    @SerializedName("clubs_list")
    CLUBS_LIST,

    @SerializedName("popup")
    POPUP,

    @SerializedName("eshop")
    ESHOP,

    @SerializedName("dietetic_plans")
    DIETETIC_PLANS,

    @SerializedName("shopping_list")
    SHOPPING_LIST,

    @SerializedName("reload_page")
    RELOAD_PAGE;

    /**
     * Maps an ordinal to a constant, so reordering constants changes results; out-of-range values
     * give null.
     */
    public static ActionType fromInteger(final int value) {
        for (final ActionType type : ActionType.values()) {
            if (type.ordinal() == value) {
                return type;
            }
        }

        return null;
    }

}
