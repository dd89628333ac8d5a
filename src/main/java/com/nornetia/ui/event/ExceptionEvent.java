package com.nornetia.ui.event;

/**
 * An exception was caught while showing a list.
 */
public class ExceptionEvent extends BaseEvent {

    /**
     * Unique id of the screen whose list raised the exception.
     */
    public final long mUniqueId;


    public ExceptionEvent(long uniqueId) {
        mUniqueId = uniqueId;
    }
}
