package com.nornetia.ui.event;

import com.nornetia.model.exercise.ExercisesContext;

/**
 * Exercises were selected to be added into a training part.
 */
public class AddTrainingPartExercisesEvent extends BaseEvent {

    public final ExercisesContext mExerciseContext;


    /**
     * The exercises context is stored as given, without a copy or a check.
     */
    public AddTrainingPartExercisesEvent(ExercisesContext exerciseContext) {
        mExerciseContext = exerciseContext;
    }
}
