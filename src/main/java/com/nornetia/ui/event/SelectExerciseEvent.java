package com.nornetia.ui.event;

import com.nornetia.model.exercise.ExercisePreview;

/**
 * User selected an exercise in training mode.
 */
public class SelectExerciseEvent extends BaseEvent {

    // unique training ID
    public final long mUniqueId;

    // the selected exercise
    public final ExercisePreview mExercise;


    /**
     * The unique id ties the selection to one training, so other open trainings ignore it.
     */
    public SelectExerciseEvent(long uniqueId, ExercisePreview exercise) {
        mUniqueId = uniqueId;
        mExercise = exercise;
    }
}
