package com.nornetia.ui.event;

/**
 * The user has to accept the policy.
 */
public class PolicyValidationEvent extends BaseEvent {

    public final boolean mIsMandatory;


    /**
     * True when the user can't go further without accepting the policy.
     */
    public PolicyValidationEvent(boolean isMandatory) {
        mIsMandatory = isMandatory;
    }
}
