/*
 * Immutable EventBus message carrying an edited workout description and the exercise previews it
 * names. It is addressed by the sender's unique id and by the training and training part ids.
 */
package com.nornetia.ui.event;

import com.nornetia.model.exercise.ExercisePreview;

import java.util.ArrayList;

/**
 * The description of a workout (and the exercises it names) was edited.
 */
public class EditWorkoutDescriptionEvent extends BaseEvent {

    public final long mUniqueId;
    public final String mTrainingId;
    public final String mTrainingPartId;
    public final String mDescription;
    /**
     * The list reference is stored as given, so later changes by the sender show through.
     */
    public final ArrayList<ExercisePreview> mExercisesList;


    public EditWorkoutDescriptionEvent(long uniqueId, String trainingId, String trainingPartId,
            String description, ArrayList<ExercisePreview> exercisesList) {
        mUniqueId = uniqueId;
        mTrainingId = trainingId;
        mTrainingPartId = trainingPartId;
        mDescription = description;
        mExercisesList = exercisesList;
    }
}
