/*
 * Not-found event for a workout; both the id and the unique id go to the base event.
 */
package com.nornetia.ui.event;

public class WorkoutNotFoundEvent extends NotFoundEvent {

    public WorkoutNotFoundEvent(long workoutId, long uniqueId) {
        super(workoutId, uniqueId);
    }
}
