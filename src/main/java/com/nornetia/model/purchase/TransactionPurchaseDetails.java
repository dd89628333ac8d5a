package com.nornetia.model.purchase;

import com.google.gson.annotations.SerializedName;

/**
 * Body sent to the server to check a store purchase: the purchase data signed by the store and
 * its signature.
 */
public class TransactionPurchaseDetails {

    @SerializedName("data")
    public final String data;

    @SerializedName("signature")
    public final String signature;

    /**
     * Both fields are final, so a body is built once and never changed. Either may be null.
     */
    public TransactionPurchaseDetails(String data, String signature) {
        this.data = data;
        this.signature = signature;
    }
}
