package com.nornetia.ui.event;

/**
 * Workout has changed (favorite property).
 */
public class RefreshWorkoutEvent extends BaseEvent {

    /**
     * Private with no accessor, so only the workout id, name and favorite flag are readable by
     * listeners.
     */
    private final long mUniqueId;
    /** workout id on the server */
    public final long mWorkoutId;
    /** true if workout is user favorite */
    public final boolean mIsFavorite;
    /** the workout name */
    public final String mWorkoutName;


    /**
     * The name comes before the favorite flag here, while the fields are assigned in a different
     * order.
     */
    public RefreshWorkoutEvent(long uniqueId, long workoutId, String workoutName, boolean isFavorite) {
        mUniqueId = uniqueId;
        mWorkoutId = workoutId;
        mIsFavorite = isFavorite;
        mWorkoutName = workoutName;
    }
}
