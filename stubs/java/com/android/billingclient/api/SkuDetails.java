// Stand-in for the Play Billing library's SkuDetails, written for this project (see
// BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one product offered for sale, read from its JSON description, e.g.
 * {@code {"productId":"premium_monthly","type":"subs","price":"4.99 EUR","title":"Premium"}}.
 */
public final class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mJson;

    /** @throws JSONException when the text is not a JSON object with a productId and a type */
    public SkuDetails(@NonNull String originalJson) throws JSONException {
        mOriginalJson = originalJson;
        mJson = new JSONObject(originalJson);
        if (mJson.optString("productId").isEmpty() || mJson.optString("type").isEmpty()) {
            throw new JSONException("SkuDetails needs a productId and a type: " + originalJson);
        }
    }

    @NonNull
    public String getSku() {
        return mJson.optString("productId");
    }

    @NonNull
    @BillingClient.SkuType
    public String getType() {
        return mJson.optString("type");
    }

    @NonNull
    public String getPrice() {
        return mJson.optString("price");
    }

    @NonNull
    public String getTitle() {
        return mJson.optString("title");
    }

    @NonNull
    public String getOriginalJson() {
        return mOriginalJson;
    }

    @NonNull
    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
