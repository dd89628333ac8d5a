/*
 * Lists the payment modes, each with the same word used in JSON through Gson and stored in mValue,
 * which cart requests send as payment_option.
 */
package com.nornetia.model.shop;

import com.google.gson.annotations.SerializedName;

public enum ShopItemPaymentOptions {
    @SerializedName("monthly") MONTHLY("monthly"),
    @SerializedName("cash") CASH("cash");

    public String mValue;

    ShopItemPaymentOptions(String value) {
        mValue = value;
    }

    /**
     * Matches on ordinal, so 0 gives MONTHLY, 1 gives CASH and anything else null; parcels store
     * these ordinals, so the order of the constants decides how saved data is read back.
     */
    public static ShopItemPaymentOptions fromInteger(int value) {
        for (ShopItemPaymentOptions shopItemPaymentOption : ShopItemPaymentOptions.values()) {
            if (shopItemPaymentOption.ordinal() == value) {
                return shopItemPaymentOption;
            }
        }
        return null;
    }

}
