package com.nornetia.ui.event;

/**
 * The exercise was not found on domain service.
 */
public class ExerciseNotFoundEvent extends NotFoundEvent {

    /**
     * The exercise id becomes mId of the not found content.
     */
    public ExerciseNotFoundEvent(long uniqueId, long exerciseId) {
        super(uniqueId, exerciseId);
    }
}
