package com.nornetia.ui.event;

/**
 * A content was not found on domain service.
 */
public class NotFoundEvent extends BaseEvent {

    // unique id of the screen which detected it
    public final long mUniqueId;

    // id of the content not found
    public final long mId;


    /**
     * Subclasses pass the id of their own content, but a booking passes its club id.
     */
    public NotFoundEvent(long uniqueId, long id) {
        mUniqueId = uniqueId;
        mId = id;
    }
}
