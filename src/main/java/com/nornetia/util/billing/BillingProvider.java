package com.nornetia.util.billing;

/**
 * An interface to provide the {@link BaseBillingManager} anywhere down the Activity-Fragment lifecycle.
 */
public interface BillingProvider {

    /** Return the current {@link BaseBillingManager} */
    BaseBillingManager getBillingManager();

    /** Check if the premium is purchased */
    boolean isPremiumPurchased();

    /** Check if the gold monthly subscription is purchased */
    boolean isGoldMonthlySubscribed();

    /** Check if the gold annual subscription is purchased */
    boolean isGoldYearlySubscribed();

    /** Check if the tank is full */
    boolean isTankFull();

}
