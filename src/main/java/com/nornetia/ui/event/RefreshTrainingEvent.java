package com.nornetia.ui.event;

import com.nornetia.model.ContentState;

/**
 * Training has changed.
 */
public class RefreshTrainingEvent extends BaseEvent {

    // true if refresh is made from runner
    public final boolean mIsFromRunner;

    // unique training ID
    public final long mUniqueId;

    // training ID
    public final String mTrainingId;

    // training state
    private final ContentState mTrainingState;

    // true if refresh is made inside Edit mode
    public final boolean mIsForceEditMode;

    /**
     * The favorite state of the training, as given by the caller.
     */
    public final boolean mIsFavorite;


    /**
     * Parameter order differs from field order: isFavorite comes before isForceEditMode, so
     * swapping them by position compiles silently.
     */
    public RefreshTrainingEvent(long uniqueId, boolean isFromRunner, String trainingId,
            ContentState trainingState, boolean isFavorite, boolean isForceEditMode) {
        mUniqueId = uniqueId;
        mIsFromRunner = isFromRunner;
        mTrainingId = trainingId;
        // The state is kept private with no accessor, so listeners cannot read it.
        mTrainingState = trainingState;
        mIsForceEditMode = isForceEditMode;
        mIsFavorite = isFavorite;
    }

}
