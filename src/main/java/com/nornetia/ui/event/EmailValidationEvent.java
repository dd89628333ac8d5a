package com.nornetia.ui.event;

/**
 * The user has to validate his email address.
 */
public class EmailValidationEvent extends BaseEvent {

    // true if the user can't go further without validating
    public final boolean mIsMandatory;
    // true to show the validation even when the setting would hide it
    public final boolean mByPassEnabled;


    /**
     * Both flags are stored as given; the bypass flag does not depend on the mandatory one.
     */
    public EmailValidationEvent(boolean isMandatory, boolean byPassEnabled) {
        mIsMandatory = isMandatory;
        mByPassEnabled = byPassEnabled;
    }
}
