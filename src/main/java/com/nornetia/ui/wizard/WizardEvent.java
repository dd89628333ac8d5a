/*
 * Event carrying an integer type; EVENT_TYPE_ACTION_NAME is one such type.
 */
package com.nornetia.ui.wizard;

import com.nornetia.ui.event.BaseEvent;

public class WizardEvent extends BaseEvent {

    public static final int EVENT_TYPE_ACTION_NAME = 1;

    public final int mEventType;

    public WizardEvent(int eventType) {
        mEventType = eventType;
    }
}
