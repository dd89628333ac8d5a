/*
 * Carries the updated records of one exercise, identified by its id, along with the sender's
 * unique id; the list reference is kept as passed, without a copy.
 */
package com.nornetia.ui.event;

import com.nornetia.model.training.ExerciseValue;

import java.util.ArrayList;

/**
 * The records of an exercise have changed.
 */
public class RefreshExerciseRecordsEvent extends BaseEvent {

    public final long mUniqueId;
    public final long mExerciseId;
    public final ArrayList<ExerciseValue> mRecords;


    public RefreshExerciseRecordsEvent(long uniqueId, long exerciseId, ArrayList<ExerciseValue> records) {
        mUniqueId = uniqueId;
        mExerciseId = exerciseId;
        mRecords = records;
    }
}
