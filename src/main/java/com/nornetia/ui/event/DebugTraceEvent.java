package com.nornetia.ui.event;

/**
 * Shows a debug trace to the user.
 */
public class DebugTraceEvent extends BaseEvent {

    public final String mMessage;


    /**
     * The trace text shown to the user, stored as given.
     */
    public DebugTraceEvent(String message) {
        mMessage = message;
    }
}
