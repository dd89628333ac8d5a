package com.nornetia.ui.event;

/**
 * The user joined or left a coach.
 */
public class RefreshCoachAttachmentEvent extends BaseEvent {

    public final long mUniqueId;
    // coach id
    public final long mId;
    /**
     * Whether the request succeeded; mIsLeave tells whether it was a join or a leave.
     */
    public final boolean mIsSuccessful;
    // true if the user left the coach
    public final boolean mIsLeave;


    public RefreshCoachAttachmentEvent(long uniqueId, long id, boolean isSuccessful, boolean isLeave) {
        mUniqueId = uniqueId;
        mId = id;
        mIsSuccessful = isSuccessful;
        mIsLeave = isLeave;
    }
}
