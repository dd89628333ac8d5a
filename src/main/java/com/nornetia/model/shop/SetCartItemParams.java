/*
 * Builds the request body for setting a cart item, filled either from a single code or from a shop
 * item preview. Fields that one constructor does not set stay null, and Gson leaves null fields
 * out by default.
 */
package com.nornetia.model.shop;

import com.google.gson.annotations.SerializedName;

public class SetCartItemParams {

    @SerializedName("id")
    private String id;
    @SerializedName("code")
    private String code;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("payment_option")
    private String paymentOption;

    public SetCartItemParams(String code) {
        this.code = code;
    }

    /**
     * item.quantity and item.paymentOption must be non-null; the quantity is sent as a decimal
     * string, so 3 becomes "3", and the payment option as its JSON word, such as "monthly".
     */
    public SetCartItemParams(ShopItemPreview item) {
        id = item.id;
        quantity = Integer.toString(item.quantity.value);
        paymentOption = item.paymentOption.mValue;
    }

}
