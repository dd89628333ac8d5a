package com.nornetia.ui.event;

/**
 * An exercise has to be added into a training part.
 */
public class PrepareTrainingPartExerciseEvent extends BaseEvent {

    /**
     * Id of the training part that is to receive the exercise.
     */
    public final String mTrainingPartId;


    public PrepareTrainingPartExerciseEvent(String trainingPartId) {
        mTrainingPartId = trainingPartId;
    }
}
