/*
 * Maps the JSON strings card, product and cart to constants. fromInteger rebuilds a constant from
 * an ordinal stored in a Parcel.
 */
package com.nornetia.model.shop;

import com.google.gson.annotations.SerializedName;

/**
 * Types of shop items.
 */
public enum ShopItemType {
    @SerializedName(value = "card")
    CARD,
    @SerializedName(value = "product")
    PRODUCT,
    @SerializedName(value = "cart")
    CART;

    /**
     * Scans the constants for a matching ordinal: 0 gives CARD and 2 gives CART. Any value outside
     * 0 to 2 returns null instead of throwing.
     */
    public static ShopItemType fromInteger(int value) {
        for (ShopItemType type : values()) {
            if (type.ordinal() == value) {
                return type;
            }
        }
        return null;
    }
}
