/*
 * Immutable EventBus message carrying a chosen workout template together with the ids of its
 * training and training part.
 */
package com.nornetia.ui.event;

import com.nornetia.model.workout.WorkoutTemplate;

/**
 * A workout template was chosen for a training part.
 */
public class AddWorkoutTemplateEvent extends BaseEvent {

    /**
     * Both ids here are strings, unlike the numeric ids of most other events.
     */
    public final String mTrainingId;
    public final String mTrainingPartId;
    public final WorkoutTemplate mWorkoutTemplate;


    public AddWorkoutTemplateEvent(String trainingId, String trainingPartId, WorkoutTemplate workoutTemplate) {
        mTrainingId = trainingId;
        mTrainingPartId = trainingPartId;
        mWorkoutTemplate = workoutTemplate;
    }
}
