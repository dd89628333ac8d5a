// Stand-in for the Play Billing library's Purchase, written for this project (see
// BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One purchase, read from its JSON description and kept with its signature, e.g.
 * {@code {"productIds":["premium_monthly"],"purchaseToken":"token-1","orderId":"order-1"}}
 * ({@code "productId":"..."} is read as a one-element list).
 */
public final class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    /** @throws JSONException when the text is not a JSON object with a purchaseToken */
    public Purchase(@NonNull String originalJson, @NonNull String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mJson = new JSONObject(originalJson);
        if (mJson.optString("purchaseToken").isEmpty()) {
            throw new JSONException("Purchase needs a purchaseToken: " + originalJson);
        }
    }

    @NonNull
    public String getOriginalJson() {
        return mOriginalJson;
    }

    @NonNull
    public String getSignature() {
        return mSignature;
    }

    @NonNull
    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    /** The product ids bought, in the order of the JSON description. */
    @NonNull
    public ArrayList<String> getSkus() {
        final ArrayList<String> skus = new ArrayList<>();
        final JSONArray productIds = mJson.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        } else if (mJson.has("productId")) {
            skus.add(mJson.optString("productId"));
        }
        return skus;
    }

    @NonNull
    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
