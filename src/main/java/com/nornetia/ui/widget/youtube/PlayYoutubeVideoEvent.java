/*
 * Event carrying an exercise preview together with a numeric id; both are public final fields set
 * once by the constructor.
 */
package com.nornetia.ui.widget.youtube;

import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.ui.event.BaseEvent;

/**
 * Plays the video of an exercise.
 */
public class PlayYoutubeVideoEvent extends BaseEvent {

    public final long mUniqueId;
    public final ExercisePreview mExercise;


    public PlayYoutubeVideoEvent(long uniqueId, ExercisePreview exercise) {
        mUniqueId = uniqueId;
        mExercise = exercise;
    }
}
