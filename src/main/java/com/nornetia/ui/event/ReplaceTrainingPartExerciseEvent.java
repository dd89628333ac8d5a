/*
 * Wraps one ExercisesContext as the only payload of the event. The reference is stored unchanged
 * in a public final field.
 */
package com.nornetia.ui.event;

import com.nornetia.model.exercise.ExercisesContext;

/**
 * Replace exercise in Sets view.
 */
public class ReplaceTrainingPartExerciseEvent extends BaseEvent {

    public final ExercisesContext mExerciseContext;


    public ReplaceTrainingPartExerciseEvent(ExercisesContext exerciseContext) {
        mExerciseContext = exerciseContext;
    }
}
