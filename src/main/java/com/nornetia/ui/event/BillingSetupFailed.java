package com.nornetia.ui.event;

/**
 * The billing service could not be set up.
 */
public class BillingSetupFailed extends BaseEvent {

    public final String mMessage;


    /**
     * Text saying why the billing setup failed, stored as given.
     */
    public BillingSetupFailed(String message) {
        mMessage = message;
    }
}
