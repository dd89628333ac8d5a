package com.nornetia.ui.event;

/**
 * Result of the checkout of the shop cart.
 */
public class CheckoutCartResultEvent extends BaseEvent {

    public final boolean mSuccessful;


    /**
     * True when the checkout succeeded, false when it failed.
     */
    public CheckoutCartResultEvent(boolean successful) {
        mSuccessful = successful;
    }
}
