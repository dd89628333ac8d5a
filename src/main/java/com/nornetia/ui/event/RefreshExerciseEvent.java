/*
 * Reports that the favorite state of one exercise changed, carrying the sender's unique id, the
 * exercise id and the new favorite value.
 */
package com.nornetia.ui.event;

/**
 * An exercise has changed (its favorite state).
 */
public class RefreshExerciseEvent extends BaseEvent {

    public final long mUniqueId;
    public final long mExerciseId;
    public final boolean mIsFavorite;


    public RefreshExerciseEvent(long uniqueId, long exerciseId, boolean isFavorite) {
        mUniqueId = uniqueId;
        mExerciseId = exerciseId;
        mIsFavorite = isFavorite;
    }
}
