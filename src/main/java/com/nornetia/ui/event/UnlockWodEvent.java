package com.nornetia.ui.event;

/**
 * WOD status changed after unlock process complet..
 */
public class UnlockWodEvent extends BaseEvent {

    public final boolean mIsSuccessful;

    public final long mWorkoutId;


    public UnlockWodEvent(boolean isSuccessful, long workoutId) {
        // Listeners should check the success flag before treating the workout as unlocked.
        mIsSuccessful = isSuccessful;
        mWorkoutId = workoutId;
    }
}
