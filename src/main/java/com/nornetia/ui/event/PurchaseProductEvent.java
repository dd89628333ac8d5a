package com.nornetia.ui.event;

/**
 * The user asked to purchase a product.
 */
public class PurchaseProductEvent extends BaseEvent {

    /**
     * Unique id of the sender, carried beside the product to purchase.
     */
    public final long mUniqueId;
    public final long mProductId;


    public PurchaseProductEvent(long uniqueId, long productId) {
        mUniqueId = uniqueId;
        mProductId = productId;
    }
}
