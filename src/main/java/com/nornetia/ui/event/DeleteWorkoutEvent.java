/*
 * EventBus message naming, by numeric id, the workout that was deleted.
 */
package com.nornetia.ui.event;

/**
 * A workout was deleted.
 */
public class DeleteWorkoutEvent extends BaseEvent {

    public final long mWorkoutId;


    public DeleteWorkoutEvent(long workoutId) {
        mWorkoutId = workoutId;
    }
}
