package com.nornetia.ui.event;

/**
 * The user asked to purchase a workout.
 */
public class PurchaseWorkoutEvent extends BaseEvent {

    /**
     * Unique id of the sender, carried beside the workout to purchase.
     */
    public final long mUniqueId;
    public final long mWorkoutId;


    public PurchaseWorkoutEvent(long uniqueId, long workoutId) {
        mUniqueId = uniqueId;
        mWorkoutId = workoutId;
    }
}
