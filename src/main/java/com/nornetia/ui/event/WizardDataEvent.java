/*
 * Package-private event that holds one string value, fixed at construction.
 */
package com.nornetia.ui.event;

class WizardDataEvent extends BaseEvent {

    private final String mValue;

    public WizardDataEvent(String value){
        mValue = value;
    }
}
