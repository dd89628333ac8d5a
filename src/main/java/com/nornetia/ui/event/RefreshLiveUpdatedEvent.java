package com.nornetia.ui.event;

/**
 * A live workout was updated or deleted on the server.
 */
public class RefreshLiveUpdatedEvent extends BaseEvent {

    public final long mWorkoutId;
    /**
     * true when the live workout was deleted, false when it was updated.
     */
    public final boolean mIsDelete;


    public RefreshLiveUpdatedEvent(long workoutId, boolean isDelete) {
        mWorkoutId = workoutId;
        mIsDelete = isDelete;
    }
}
