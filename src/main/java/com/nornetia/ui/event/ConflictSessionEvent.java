package com.nornetia.ui.event;

import com.nornetia.model.StatusError;

/**
 * The server refused the request because the session conflicts with another one.
 */
public class ConflictSessionEvent extends BaseEvent {

    public final long mUniqueId;
    /**
     * The error status the server returned for the conflicting session.
     */
    public final StatusError mStatusError;


    public ConflictSessionEvent(long uniqueId, StatusError statusError) {
        mUniqueId = uniqueId;
        mStatusError = statusError;
    }
}
