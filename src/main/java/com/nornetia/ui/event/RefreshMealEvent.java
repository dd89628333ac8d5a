package com.nornetia.ui.event;

/**
 * A meal has changed (or is being changed).
 */
public class RefreshMealEvent extends BaseEvent {

    /**
     * Unique id of the sender.
     */
    public final long mUniqueId;
    // meal id, -1 for any meal
    public final long mMealId;
    // true while the change is still in progress on the server
    public final boolean mInProgress;


    /**
     * For a finished change; this form never reports progress.
     */
    public RefreshMealEvent(long uniqueId, long mealId) {
        this(uniqueId, mealId, false);
    }


    public RefreshMealEvent(long uniqueId, long mealId, boolean inProgress) {
        mUniqueId = uniqueId;
        mMealId = mealId;
        mInProgress = inProgress;
    }
}
