package com.nornetia.ui.event;

/**
 * The product was not found on domain service.
 */
public class ProductNotFoundEvent extends NotFoundEvent {

    /**
     * The product id goes to NotFoundEvent as its second argument.
     */
    public ProductNotFoundEvent(long uniqueId, long productId) {
        super(uniqueId, productId);
    }
}
