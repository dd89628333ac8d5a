package com.nornetia.model.product;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of product sold in the app: a product bought once, or a subscription.
 */
public enum ProductType {
    /**
     * The serialized names equal the default string values, so Gson and fromString read the same
     * text.
     */
    @SerializedName("product") PRODUCT("product"),
    @SerializedName("subscription") SUBSCRIPTION("subscription");

    private final String mDefaultStringValue;

    ProductType(String defaultStringValue) {
        mDefaultStringValue = defaultStringValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * @return the type or {@code null} if not found
     */
    public static ProductType fromString(String defaultStringValue) {
        // Exact, case-sensitive match; null or unknown text gives null.
        for (ProductType type : values()) {
            if (type.getDefaultStringValue().equals(defaultStringValue)) return type;
        }
        return null;
    }
}
